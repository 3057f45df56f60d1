/*
 * When a track ends, moves currentIndex to the next name, wrapping to 0 after the last one, and
 * plays that file.
 */
package com.ixvelia.alvavex.playlist;

import android.media.MediaPlayer;

import java.io.File;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final PlaylistDialog dialog;

    CompletionListener(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        dialog.currentIndex++;

        // With three tracks, index 2 becomes 3, which is reset to 0.
        if (dialog.currentIndex >= dialog.fileNames.size()) {
            dialog.currentIndex = 0;
        }
        File file = (File) dialog.files.get(dialog.fileNames.get(dialog.currentIndex));
        dialog.playFile(file);
    }
}
