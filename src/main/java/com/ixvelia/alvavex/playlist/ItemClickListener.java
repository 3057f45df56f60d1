/*
 * Plays the tapped track. The row position indexes fileNames, the same list the adapter shows.
 */
package com.ixvelia.alvavex.playlist;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final PlaylistDialog dialog;

    ItemClickListener(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The index is set first because playFile reads it for the title and the highlight.
        dialog.currentIndex = position;
        File file = (File) dialog.files.get(dialog.fileNames.get(position));
        dialog.playFile(file);
    }
}
