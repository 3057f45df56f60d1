package com.ixvelia.alvavex.renderer;

import android.media.MediaPlayer;

/**
 * A {@link MediaPlayer.OnPreparedListener} implementation that starts the video
 * player as soon as the video has been loaded.
 */
final class MediaStartListener
		implements MediaPlayer.OnPreparedListener
{

	MediaStartListener(ElMorroViewController issuecontroller)
	{
		controller = issuecontroller;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaplayer)
	{
		// Starts playback through the controller's videoView rather than the player passed in.
		controller.videoView.start();
	}

	final ElMorroViewController controller;
}
