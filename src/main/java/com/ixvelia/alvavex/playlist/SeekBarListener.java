/*
 * Seeks the playlist player when the user releases the seek bar, and pauses progress updates while
 * the thumb is dragged.
 */
package com.ixvelia.alvavex.playlist;

import android.widget.SeekBar;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlaylistDialog dialog;

    SeekBarListener(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop so it does not move the thumb under the user's finger.
        ElMorroViewController.getInstance().handler.removeCallbacks(dialog.progressUpdater);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        ElMorroViewController.getInstance().handler.removeCallbacks(dialog.progressUpdater);
        int duration = dialog.player.getDuration();
        // Progress is a percentage; seek to a whole second.
        int position = (int) (PlaylistDialog.seekBar.getProgress() / 100.0 * (duration / 1000)) * 1000;
        // Progress 50 on a 185000 ms track: 0.5 * 185 = 92.5, cut to 92, so the seek goes to 92000
        // ms.
        dialog.player.seekTo(position);
        dialog.scheduleProgressUpdate();
    }
}
