/*
 * Lists track names for the playlist and shades the row at the selected index with the highlight
 * colour. When no row is recycled, a new one is inflated from LayoutIds.playlistItem through the
 * controller's activity.
 */
package com.ixvelia.alvavex.playlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.ColorResourceIds;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.util.ArrayList;

final class PlaylistAdapter extends ArrayAdapter {
    final PlaylistDialog dialog;
    /**
     * -1 highlights no row until the dialog picks one through setSelectedIndex.
     */
    private int selectedIndex = -1;
    private ArrayList items;

    public PlaylistAdapter(PlaylistDialog dialog, Context context, int textViewResourceId, ArrayList items) {
        super(context, textViewResourceId, items);
        this.dialog = dialog;
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // notifyDataSetChanged redraws the visible rows, so the old highlight disappears and the
        // new one shows.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) ElMorroViewController.getInstance().getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(LayoutIds.playlistItem, null);
        }

        TextView textView = (TextView) view.findViewById(ViewIds.playlistItemTitle);
        textView.setText((CharSequence) items.get(position));

        if (selectedIndex == position) {
            view.setBackgroundColor(ElMorroViewController.getInstance().getActivity().getResources().getColor(ColorResourceIds.PLAYLIST_HIGHLIGHT));
        } else {
            // The background is set on every call because a recycled row may still carry the
            // highlight from another position.
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }
}
