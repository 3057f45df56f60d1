package com.ixvelia.alvavex.model;

import android.media.MediaPlayer;

/**
 * Stores the latest buffered percentage from the player for the view to read.
 */
final class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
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
    VideoBufferingListener(final VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.videoView.bufferPercent = percent;
    }
}
