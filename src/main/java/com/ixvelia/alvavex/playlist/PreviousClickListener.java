/*
 * Previous-button handler; it never wraps from the first track to the last.
 */
package com.ixvelia.alvavex.playlist;

import android.view.View;

import java.io.File;

final class PreviousClickListener implements View.OnClickListener {
    final PlaylistDialog dialog;

    PreviousClickListener(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Within the first three seconds go back a track, otherwise restart the current one.
        if (dialog.player.getCurrentPosition() < 3000 && dialog.currentIndex > 0) {
            dialog.currentIndex--;
            File file = (File) dialog.files.get(dialog.fileNames.get(dialog.currentIndex));
            dialog.playFile(file);
        } else {
            File file = (File) dialog.files.get(dialog.fileNames.get(dialog.currentIndex));
            dialog.playFile(file);
        }
    }
}
