/*
 * Media-player completion callback that dismisses the controller's video dialog once playback
 * reaches the end.
 */
package com.ixvelia.alvavex.renderer;

import android.media.MediaPlayer;

final class MediaCompletionListener
	implements MediaPlayer.OnCompletionListener
{

	MediaCompletionListener(ElMorroViewController issuecontroller)
    {
        controller = issuecontroller;
    }

	@Override
	public final void onCompletion(MediaPlayer mediaplayer)
    {
        controller.videoDialog.dismiss();
    }

	final ElMorroViewController controller;
}
