/*
 * Starts the player as soon as it reports prepared, so an inline video created by
 * MediaBlock.toggleVideo begins playing once its source is ready.
 */
package com.ixvelia.alvavex.model;

import android.media.MediaPlayer;

final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final MediaBlock mediaBlock;

    MediaPreparedListener(MediaBlock mediaBlock) {
        this.mediaBlock = mediaBlock;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
