package com.ixvelia.alvavex.model;

import android.content.DialogInterface;

/**
 * Since onError returned true, the player will not report completion itself, so the OK click
 * passes it on.
 */
final class VideoErrorDialogListener implements DialogInterface.OnClickListener {
    /** Reference to the enclosing {@link VideoErrorListener} instance. */
    final VideoErrorListener errorListener;

    /**
     * Constructor. Just assigns the enclosing video error listener to an internal reference.
     *
     * @param errorListener a reference to the enclosing {@link VideoErrorListener} instance.
     */
    VideoErrorDialogListener(final VideoErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Inform the completion listener that the video is over.
        if (this.errorListener.videoView.completionListener != null) {
            this.errorListener.videoView.completionListener.onCompletion(this.errorListener.videoView.mediaPlayer);
        }
    }
}
