/*
 * Ties a VideoView's surface lifecycle to its media player. When the surface is created, it stores
 * the holder and opens the video. When the size changes, it starts playback once the player is
 * prepared and the surface matches the video size. When the surface is destroyed, it resets and
 * releases the player.
 */
package com.ixvelia.alvavex.model;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    /** reference to the {@link VideoView} instance about which this callback has been instantiated. */
    final VideoView videoView;

    VideoSurfaceCallback(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        this.videoView.surfaceWidth = w;
        this.videoView.surfaceHeight = h;
        // Example: a prepared 640x360 video starts only when the surface reports 640 by 360.
        boolean isValidState = this.videoView.prepared && this.videoView.videoWidth == w && this.videoView.videoHeight == h;
        if (isValidState) {
            if (this.videoView.pendingSeek != 0) {
                this.videoView.mediaPlayer.seekTo(this.videoView.pendingSeek);
                // Cleared so the seek is not repeated on the next size change.
                this.videoView.pendingSeek = 0;
            }
            this.videoView.mediaPlayer.start();
            if (this.videoView.controller != null) {
                this.videoView.controller.show();
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        this.videoView.surfaceHolder = holder;
        this.videoView.openVideo();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.videoView.surfaceHolder = null;
        if (this.videoView.controller != null) {
            this.videoView.controller.hide();
        }
        if (this.videoView.mediaPlayer != null) {
            this.videoView.mediaPlayer.reset();
            this.videoView.mediaPlayer.release();
            // Set to null so code that checks mediaPlayer skips the released player.
            this.videoView.mediaPlayer = null;
        }
    }
}
