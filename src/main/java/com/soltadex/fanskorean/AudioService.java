package com.soltadex.fanskorean;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON
public class AudioService extends Service {
    public String getPlayAction() { return "com.soltadex.fanskorean.audio.action.PLAY"; }
    public String getPauseAction() { return "com.soltadex.fanskorean.audio.action.PAUSE"; }
    public String getStopAction() { return "com.soltadex.fanskorean.audio.action.STOP"; }
    public String getPreviousAction() { return "com.soltadex.fanskorean.audio.action.PREVIOUS"; }
    public String getNextAction() { return "com.soltadex.fanskorean.audio.action.NEXT"; }
    public Playlist getPlaylist() { return null; }
    public void setPlaylist(Playlist playlist) { }
    public void syncPlaylist() { }
    public boolean isAutoPlay() { return false; }
    public boolean isAutoPlayNewPlaylist() { return false; }
    public void setRepeatMode(RepeatMode repeatMode) { }
    public RepeatMode getRepeatMode() { return RepeatMode.OFF; }
    public PlaylistMode getPlaylistMode() { return PlaylistMode.SEQUENTIAL; }
    public void setResumePlayback(boolean resume) { }
    public AudioItem getCurrentItem() { return null; }
    public boolean hasCurrentTrack() { return false; }
    public String getNowPlayingText() { return ""; }
    public PlayerState getState() { return PlayerState.Stopped; }
    public int getDuration() { return -1; }
    public int getPosition() { return -1; }
    public boolean isPlaying() { return false; }
    public void seekTo(int position) { }
    @Override public IBinder onBind(Intent intent) { return new ServiceBinder(this); }
}
