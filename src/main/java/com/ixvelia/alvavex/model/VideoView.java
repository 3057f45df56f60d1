/*
 * Plays a video from a URI or file descriptor on its own surface and sizes itself to the video's
 * aspect ratio. Callers supply a source with setVideoURI; openVideo builds a fresh MediaPlayer
 * only once both a source and a surface holder are present, and prepares it asynchronously. The
 * controller methods check the prepared flag, and while it is false, start and seekTo only record
 * their request in startPending and pendingSeek. Touch, trackball and key input show or hide an
 * attached MediaController, which drives playback back through this class's MediaPlayerControl
 * methods.
 */
package com.ixvelia.alvavex.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Displays a video file. The VideoView class takes care of computing its measurement
 * from the video so that it can be used in any layout manager.
 * 
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {
	private Uri uri;
	private FileDescriptor fileDescriptor;
	/**
	 * Stays 0 until set elsewhere, and onMeasure applies no aspect correction while either video
	 * dimension is 0.
	 */
	int videoWidth;
	int videoHeight;
	int surfaceHeight;
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	boolean prepared;
	boolean startPending;
	int surfaceWidth;
	int pendingSeek;
	MediaController controller;
	int bufferPercent;

	// Listeners:
	OnCompletionListener completionListener;
	OnPreparedListener preparedListener;
	OnErrorListener errorListener;

	// Internal listeners
	OnPreparedListener internalPreparedListener = new VideoPreparedListener(this);
	private OnCompletionListener internalCompletionListener = new VideoCompletionListener(this);
	private OnErrorListener internalErrorListener = new VideoErrorListener(this);

	private OnBufferingUpdateListener bufferingListener = new VideoBufferingListener(this);

	SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);

	Context context;

	public VideoView(Context context) {
		super(context);
		this.context = context;
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initVideoView();
	}

	/**
	 * Shrinks one dimension so the view keeps the video's ratio without exceeding the space
	 * offered. For example, a 1920x1080 video given 1000x1000 gives 1920*1000 > 1000*1080, so
	 * height becomes 1000*1080/1920 = 562 by integer division.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	private void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Clears any file descriptor and queued start or seek so nothing carries over from a previous
	 * source; requestLayout lets onMeasure run again.
	 */
	public final void setVideoURI(final String uri) {
		this.uri = Uri.parse(uri);
		this.fileDescriptor = null;
		startPending = false;
		pendingSeek = 0;

		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Stops before releasing and clears prepared, so later controller calls fall back to their
	 * not-prepared defaults.
	 */
	public final void release() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
		}
	}

	/**
	 * Returns without doing anything until a source and the surfaceHolder field are both set, so
	 * it can be called again once either arrives.
	 */
	final void openVideo() {
		if ((uri == null && fileDescriptor == null) || surfaceHolder == null) {
			// not ready for playback just yet
			return;
		}

		// send pause to music service
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);

		// Any previous player is reset and released first, so at most one player is held at a
		// time.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		try {
			mediaPlayer = new MediaPlayer();
			// Listeners are registered before prepareAsync, which returns at once while
			// preparation continues in the background.
			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			prepared = false;
			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			bufferPercent = 0;
			if (uri != null)
				mediaPlayer.setDataSource(context, uri);
			else
				mediaPlayer.setDataSource(fileDescriptor);

			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			if (mediaPlayer != null && controller != null) {
				controller.setMediaPlayer(this);
				View anchorView = getParent() instanceof View ? (View) getParent() : this;
				controller.setAnchorView(anchorView);
				// The prepared flag was cleared above, so the controller starts out disabled here.
				controller.setEnabled(prepared);
			}
		} catch (IOException ex) {
			// Only an IOException shows a dialog to the user; an IllegalArgumentException is just
			// logged.
			Log.w("VideoView", "Unable to open content: " + uri, ex);
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle("Error");
			b.setMessage("Unable to play video");
			b.setNeutralButton("OK", new VideoDismissListener(this));
			b.show();
			return;
		} catch (IllegalArgumentException ex) {
			Log.w("VideoView", "Unable to open content: " + uri, ex);
			return;
		}
		return;
	}

	public final void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
		this.preparedListener = onPreparedListener;
	}

	public final void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
		this.completionListener = onCompletionListener;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (prepared && mediaPlayer != null && controller != null) {
			toggleControllerVisibility();
		}
		return false;
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent ev) {
		if (prepared && mediaPlayer != null && controller != null) {
			toggleControllerVisibility();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back, volume, menu and call keys are excluded here so they reach the default handling
		// unchanged.
		if (prepared && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL && mediaPlayer != null && controller != null) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
				if (mediaPlayer.isPlaying()) {
					pause();
					controller.show();
				} else {
					start();
					controller.hide();
				}
				// Only the headset hook consumes the key; other keys toggle the controller and
				// still fall through to super.
				return true;
			} else {
				toggleControllerVisibility();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void toggleControllerVisibility() {
		if (controller.isShowing()) {
			controller.hide();
		} else {
			controller.show();
		}
	}

	// Controller

	public void start() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
			startPending = false;
		} else {
			startPending = true;
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		// Cleared even when not prepared, so pause cancels a start that was queued earlier.
		startPending = false;
	}

	public int getDuration() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getDuration();
		}
		// -1 signals that no duration is known yet, before the player is prepared.
		return -1;
	}

	public int getCurrentPosition() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public void seekTo(final int pos) {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(pos);
		} else {
			// Kept in pendingSeek until the player is prepared.
			pendingSeek = pos;
		}
	}

	public boolean isPlaying() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getBufferPercentage() {

		// bufferPercent is reset to 0 on each openVideo call, so a new source starts from an empty
		// buffer.
		return mediaPlayer != null ? bufferPercent : 0;
	}

	public int getAudioSessionId() {
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}
}
