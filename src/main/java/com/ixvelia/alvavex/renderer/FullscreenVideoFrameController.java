/*
 * A pop-over dialog that plays one video file. The factory stores the path and whether to close at
 * the end, and onCreate applies the fullscreen style. onCreateView inflates the video layout,
 * registers this object as the prepared and completion listener, and wraps the view through
 * inflateWithContent. onStart stretches the window to fill the screen and dims what is behind it
 * by 0.7. Playback starts once prepared, and on completion the dialog either closes or rewinds to
 * the start.
 */
package com.ixvelia.alvavex.renderer;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.ViewIds;

public class FullscreenVideoFrameController extends PopOverDialog implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private VideoView videoView;
	private String videoPath;
	private boolean dismissOnComplete;

	private FullscreenVideoFrameController(Context context, String videoPath, boolean dismissOnComplete) {
		super(context);

		this.videoPath = videoPath;
		this.dismissOnComplete = dismissOnComplete;
	}

	public static FullscreenVideoFrameController create(Context context, String videoPath, boolean dismissOnComplete) {
		return new FullscreenVideoFrameController(context, videoPath, dismissOnComplete);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View popupView = inflater.inflate(LayoutIds.FULLSCREEN_VIDEO, null);

		videoView = (VideoView) popupView.findViewById(ViewIds.VIDEO_VIEW);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		// Places the video's surface above the dialog window so other dialog content does not
		// cover it.
		videoView.setZOrderOnTop(true);
		videoView.setVideoPath(videoPath);

		RelativeLayout inflatedView = (RelativeLayout) inflateWithContent(inflater, container, popupView);
		inflatedView.setGravity(Gravity.CENTER);

		// Set after wrapping, so the video keeps its natural size and is centered by the
		// container's gravity.
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return inflatedView;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (dismissOnComplete) {
			dismiss();
		}
		else {
			// Rewinds to the first frame without calling start, so playback stays stopped.
			videoView.seekTo(0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.start();
		videoView.seekTo(0);
	}

	@Override
	public final void onStart() {
		super.onStart();
		lowDensity = true;

		Dialog dialog = getDialog();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		params.dimAmount = 0.7f;

		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;

		// Centering is OR-ed into the existing gravity, and the dim flag enables the 0.7 dim
		// amount set above.
		params.gravity |= Gravity.CENTER;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		dialog.getWindow().setAttributes(params);
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The style is set here because a DialogFragment applies it when its dialog is created,
		// which happens after onCreate.
		setStyle(STYLE_NORMAL, StringIds.FULLSCREEN_VIDEO_STYLE);
	}
}
