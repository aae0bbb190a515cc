/*
 * Adapts a Playlist to a list view, reusing row views and filling text1 with the title and text2
 * with a status marker. setPlaylist swaps the list and redraws; changes to the current index or
 * player state show only after the adapter is notified.
 */
package com.soltadex.fanskorean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per playlist track with its title. The current track's row also says whether it is
 * playing, paused or only selected, from the playlist's player state. A null playlist gives no
 * rows.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist) {
        this.context = context;
        this.playlist = playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A count of 0 without a playlist means the view never asks getView for a row then.
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * The AudioItem at that playlist index, or null.
     */
    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than tracks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts, so both are always set below, and text2 is emptied
        // for rows that are not current.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.playlist_row, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(playlist.getItem(position).getTitle());
        String marker = "";
        if (playlist.isCurrent(position)) {
            // Preparing and Stopped both fall to the plain current marker.
            switch (playlist.getPlayerState()) {
                case Playing:
                    marker = context.getString(R.string.row_playing);
                    break;
                case Paused:
                    marker = context.getString(R.string.row_paused);
                    break;
                default:
                    marker = context.getString(R.string.row_current);
                    break;
            }
        }
        ((TextView) row.findViewById(android.R.id.text2)).setText(marker);
        return row;
    }
}
