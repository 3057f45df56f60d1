/*
 * Handles the player's prepared event for a VideoView by writing straight into the view's fields.
 * It marks the view prepared, notifies the view's own prepared listener, enables the controller
 * and records the video size. A pending seek, a pending start or a persistent controller display
 * is applied only when the surface size already matches the video.
 */
package com.ixvelia.alvavex.model;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoView videoView;

    VideoPreparedListener(VideoView view) {
        videoView = view;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        videoView.prepared = true;

        if (videoView.preparedListener != null) {
            videoView.preparedListener.onPrepared(videoView.mediaPlayer);
        }
        if (videoView.controller != null) {
            videoView.controller.setEnabled(true);
        }
        // MediaPlayer reports 0 for these sizes when it cannot give them, for example when there
        // is no video track.
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();

        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);

            // Only act once the surface already has the video's size.
            if (videoView.surfaceWidth == videoView.videoWidth && videoView.surfaceHeight == videoView.videoHeight) {
                // A seek requested before preparation is applied once and then cleared, so it is
                // not repeated.
                if (videoView.pendingSeek != 0) {
                    videoView.mediaPlayer.seekTo(videoView.pendingSeek);
                    videoView.pendingSeek = 0;
                }

                if (videoView.startPending) {
                    videoView.mediaPlayer.start();
                    if (videoView.controller != null) {
                        videoView.controller.show();
                    }
                } else if (!videoView.isPlaying() &&
                        ((videoView.pendingSeek != 0 ||
                                videoView.getCurrentPosition() > 0)) &&
                        videoView.controller != null) {
                    // show(0) keeps the controller visible with no timeout, so a paused video that
                    // is not at the start keeps its controls on screen.
                    videoView.controller.show(0);
                }
            }
        } else {
            Log.d("VideoView", "Couldn't get video size after prepare(): " + videoView.videoWidth + "/" + videoView.videoHeight);

            // With no size, a requested start still happens, but no pending seek is applied and
            // the controller is not shown.
            if (videoView.startPending) {
                videoView.mediaPlayer.start();
            }
        }
    }
}
