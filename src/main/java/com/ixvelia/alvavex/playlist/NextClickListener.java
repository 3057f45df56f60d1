/*
 * Next-button handler: advances currentIndex with the same wrap to 0 as track completion and plays
 * that file.
 */
package com.ixvelia.alvavex.playlist;

import android.view.View;

import java.io.File;

final class NextClickListener implements View.OnClickListener {
    final PlaylistDialog dialog;

    NextClickListener(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.currentIndex++;
        // From the last track it goes to the first.
        if (dialog.currentIndex >= dialog.fileNames.size()) {
            dialog.currentIndex = 0;
        }
        File file = (File) dialog.files.get(dialog.fileNames.get(dialog.currentIndex));
        dialog.playFile(file);
    }
}
