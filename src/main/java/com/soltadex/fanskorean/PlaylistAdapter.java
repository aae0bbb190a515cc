package com.soltadex.fanskorean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON
public class PlaylistAdapter extends BaseAdapter {
    private Playlist playlist;
    public PlaylistAdapter(Context context, Playlist playlist) { this.playlist = playlist; }
    public void setPlaylist(Playlist playlist) { this.playlist = playlist; notifyDataSetChanged(); }
    @Override public int getCount() { return playlist == null ? 0 : playlist.size(); }
    @Override public Object getItem(int position) { return playlist == null ? null : playlist.getItem(position); }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        android.widget.TextView v = new android.widget.TextView(parent.getContext());
        v.setText(((AudioItem) getItem(position)).getTitle());
        return v;
    }
}
