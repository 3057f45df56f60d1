/*
 * Plays a video from a path or URL passed in the intent, full screen, inside an absolute layout at
 * a rectangle given by extras. That rectangle is moved and clipped so it stays on the screen. When
 * the video is prepared it attaches a MediaController and plays from the start. On completion the
 * activity either finishes with RESULT_OK or rewinds, depending on the hideMediaAtEnd extra.
 */
package com.ixvelia.alvavex.renderer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.util.Logger;

public class PopupVideoFrameController extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private VideoView videoView;

	 int mediaX, mediaY, mediaWidth, mediaHeight;
	
	private boolean hideMediaAtEnd;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Extras are required; without a bundle the getString call below fails.
		Bundle b = getIntent().getExtras();

		String videoUrl = b.getString("url");
		
		mediaX=b.getInt("mediaLocationX");
		mediaY=b.getInt("mediaLocationY");
		mediaWidth=b.getInt("mediaWidth");
		mediaHeight=b.getInt("mediaHeight");

		
		int screenX = ElMorroViewController.getInstance()
		.getScreenWidth();
		int screenY = ElMorroViewController.getInstance()
		.getScreenHeight();
		
		Logger.log("ELMORRO","Media x: "+mediaX+", y: "+mediaY);

		// The rectangle is first shifted back onto the screen, then floored at 0, then shrunk. On
		// an 800x480 screen, x 700 with width 300 moves to x 500, while width 900 moves to x -100,
		// then 0, and is clipped to width 800.
		if (mediaY + mediaHeight > screenY) {
			mediaY = screenY - mediaHeight;
		}

		if (mediaX + mediaWidth > screenX) {
			mediaX = screenX - mediaWidth;
		}


		
		if (mediaX < 0) {
			mediaX = 0;
		}
		if (mediaY < 0) {
			mediaY = 0;
		}

		if (screenX < mediaWidth) {
			mediaWidth = screenX;
		}
		if (mediaHeight > screenY) {
			mediaHeight = screenY;
		}
		
		Logger.log("ELMORRO","Moved to, x: "+mediaX+", y: "+mediaY);

		hideMediaAtEnd = b.getBoolean("hideMediaAtEnd");

	
		setContentView(LayoutIds.popupVideo);

		videoView = (VideoView) findViewById(ViewIds.videoView);
		
		ElMorroAbsoluteLayout rl = ((ElMorroAbsoluteLayout)findViewById(ViewIds.videoLayout));
		rl.setBackgroundColor(Color.TRANSPARENT);
		
		FrameLayout r = (FrameLayout)findViewById( ViewIds.videoFrame );
		r.setBackgroundColor(Color.BLACK);
		
		// AbsoluteLayout takes width and height first, then x and y.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(mediaWidth, mediaHeight, mediaX, mediaY);
		videoView.setLayoutParams(params);
	    
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setVideoPath(videoUrl);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.start();
		// Seeks to 0 right after start, so playback always begins at the first frame.
		videoView.seekTo(0);
	
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		if (hideMediaAtEnd) {
			// The result carries an empty bundle; only the RESULT_OK code signals the finished
			// video.
			Bundle bundle = new Bundle();

			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			finish();
		}else{
			// Rewinds to the beginning; nothing here calls start again.
			videoView.seekTo(0);
		}
		
	}
}
