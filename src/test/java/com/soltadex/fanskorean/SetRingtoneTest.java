/*
 * Drives SetRingtoneService through the screen's context menu. A chosen track is copied to
 * external storage, entered in the media store and made the default sound, and the service reports
 * the result by broadcast. Cases that cannot work are refused on the screen with a toast before
 * any work starts, which the second case proves by an unchanged broadcast count.
 */
package com.soltadex.fanskorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Long-press Notification sound / Ringtone: SetRingtoneService copies, registers and sets it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {
    final AppHost host = new AppHost();
    final Audio116780 activity = host.start();

    /**
     * The group id chooses the action and the item id is the playlist row, so select(2, 1) asks
     * for the notification sound on row 1.
     */
    void select(int group, int index) {
        RoboMenuItem item = new RoboMenuItem(index);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        host.settle();
    }

    String lastBroadcast() {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void notificationSoundIsCopiedRegisteredAndMadeDefault() {
        // The copy is written to external storage, so storage must appear mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.playlist = new PlaylistBuilder(activity).setAssetPath("Audio116780/playlist_572117_580972_116780")
                .setExpandMode(ExpandMode.AUTOMATIC).setOwnerClassName(Audio116780.class.getName()).build();
        select(2, 1);

        // Finds the entry through the default notification sound, proving it was made default and
        // not only added.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        Cursor entry = activity.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA,
                "is_ringtone", "is_notification", "is_alarm", MediaStore.MediaColumns.TITLE}, null, null, null);
        assertTrue(entry.moveToFirst());
        File copy = new File(entry.getString(0));
        // The copy lands in a folder named after DIRECTORY_NOTIFICATIONS.
        assertEquals(Environment.DIRECTORY_NOTIFICATIONS, copy.getParentFile().getName());
        assertEquals(16044, copy.length());
        // Flags in order ringtone, notification, alarm: only notification is set, and the title is
        // the track's.
        assertEquals("0 1 0 track2", entry.getInt(1) + " " + entry.getInt(2) + " " + entry.getInt(3) + " "
                + entry.getString(4));
        assertEquals("com.soltadex.fanskorean.SetRingtoneService.RINGTONE_SET", lastBroadcast());
    }

    @Test
    public void unreadableTrackBroadcastsErrorAndRefusalsStartNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.playlist = new Playlist("x", "", Arrays.asList(
                new AudioItem("/missing/a.wav", "a", StreamType.FILE, false),
                new AudioItem("http://127.0.0.1/live", "b", StreamType.STREAM, false)));
        // The file is missing, so the service broadcasts ERROR and adds nothing to the media
        // store.
        select(3, 0);
        assertEquals("com.soltadex.fanskorean.SetRingtoneService.ERROR", lastBroadcast());
        // Counted after the error, so the refusals below can be shown to broadcast nothing.
        int sent = shadowOf(host.app).getBroadcastIntents().size();
        assertEquals(0, activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());

        select(1, 1);
        // A stream is refused at once, before any storage or phone check.
        assertEquals("A live stream cannot be set as ringtone.", ShadowToast.getTextOfLatestToast());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        select(1, 0);
        assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A notification sound with storage removed is refused on the screen with its own toast.
        select(2, 0);
        assertEquals("No external storage is mounted, so the notification sound cannot be set.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(sent, shadowOf(host.app).getBroadcastIntents().size());
    }
}
