/*
 * Refreshes the time labels and the seek bar from the player, then reposts itself after 100 ms on
 * the controller's handler.
 */
package com.ixvelia.alvavex.playlist;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

final class ProgressRunnable implements Runnable {
    final PlaylistDialog dialog;

    ProgressRunnable(PlaylistDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        long duration = dialog.player.getDuration();
        long position = dialog.player.getCurrentPosition();
        dialog.durationView.setText(dialog.timeFormatter.formatTime(duration));
        dialog.positionView.setText(dialog.timeFormatter.formatTime(position));

        long total = duration / 1000L;
        long current = position / 1000L;
        // Whole seconds as a percentage: 45000 ms of 180000 ms gives 45 / 180 * 100 = 25.0.
        double currentPercentage = (double) (int) current / (int) total * 100.0;

        PlaylistDialog.seekBar.setProgress(Double.valueOf(currentPercentage).intValue());
        ElMorroViewController.getInstance().handler.postDelayed(this, 100L);
    }
}
