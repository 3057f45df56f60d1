/*
 * Play/pause toggle handler. A ToggleButton flips its checked state before onClick runs, so
 * isChecked() is the state the user asked for.
 */
package com.ixvelia.alvavex.playlist;

import android.view.View;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.File;

final class PlayToggleListener implements View.OnClickListener {
    final PlaylistDialog dialog;

    PlayToggleListener(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.playToggle != null) {
            if (dialog.playToggle.isChecked()) {
                // Only a paused track resumes where it was. From any other state the current track
                // is loaded again from the start.
                if (dialog.state == PlayerState.Paused) {
                    dialog.player.start();
                    dialog.state = PlayerState.Playing;
                    dialog.scheduleProgressUpdate();
                } else {
                    File file = (File) dialog.files.get(dialog.fileNames.get(dialog.currentIndex));
                    dialog.playFile(file);
                }
            } else {
                dialog.player.pause();
                dialog.state = PlayerState.Paused;
                // Stops the progress loop while playback is paused.
                ElMorroViewController.getInstance().handler.removeCallbacks(dialog.progressUpdater);
            }
        }
    }
}
