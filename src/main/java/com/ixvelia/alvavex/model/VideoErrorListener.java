package com.ixvelia.alvavex.model;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Always returns true, so MediaPlayer does not also fire its completion callback. The dialog
 * appears only when no listener handled the error and the view is attached to a window.
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    /**
     * reference to the {@link VideoView} instance about which this listener has been instantiated.
     */
    final VideoView videoView;

    /**
     * Constructor.
     *
     * @param videoView an instance of {@link VideoView}, referring to the video view instance about
     *                  which this listener has been instantiated.
     */
    VideoErrorListener(final VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Log.d("VideoView", "Error: " + framework_err + "," + impl_err);
        if (this.videoView.controller != null) {
            this.videoView.controller.hide();
        }

        /* If no error listener handled the error, pop up an error dialog
         * so the user knows that something bad has happened. Only try and
         * pop up the dialog if we're attached to a window.
         */
        if (this.videoView.errorListener == null
                || !this.videoView.errorListener.onError(this.videoView.mediaPlayer, framework_err, impl_err)) {
            if (this.videoView.getWindowToken() != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this.videoView.context)
                        .setTitle("Error")
                        .setMessage("There is an unknown error")
                        .setPositiveButton("Ok", new VideoErrorDialogListener(this));
                // The dialog cannot be cancelled, so it only closes through OK, which reports
                // completion.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
        return true;
    }
}
