package com.ixvelia.alvavex.model;

import android.media.MediaPlayer;

/**
 * Hides the controller first, then forwards to the view's listener with the view's own player
 * rather than the mp argument.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * reference to the {@link VideoView} instance about which the listener has been instantiated.
     */
    final VideoView videoView;

    /**
     * Constructor.
     *
     * @param videoView an instance of {@link VideoView}, referring to the video view instance about
     *                  which this listener has been instantiated.
     */
    VideoCompletionListener(final VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (this.videoView.controller != null) {
            this.videoView.controller.hide();
        }
        if (this.videoView.completionListener != null) {
            this.videoView.completionListener.onCompletion(this.videoView.mediaPlayer);
        }
    }
}
