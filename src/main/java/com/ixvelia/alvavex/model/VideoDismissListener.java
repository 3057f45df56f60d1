/*
 * Dialog button handler that dismisses its dialog on click; it holds the VideoView it was made
 * for.
 */
package com.ixvelia.alvavex.model;

import android.content.DialogInterface;

final class VideoDismissListener implements DialogInterface.OnClickListener {
    final VideoView videoView;

    VideoDismissListener(VideoView view) {
        videoView = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
