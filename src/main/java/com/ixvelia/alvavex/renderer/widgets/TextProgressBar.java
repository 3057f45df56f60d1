/*
 * Progress bar that paints one line of white, anti-aliased text centred over the bar after the bar
 * itself is drawn. Every constructor runs initPaint, so text, paint and bounds exist before the
 * first onDraw. setText swaps the string and invalidates the view to get a redraw. onDraw and
 * setText are both synchronized on the view.
 */
package com.ixvelia.alvavex.renderer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixvelia.alvavex.DimenIds;

/**
 * A progress bar that draws a text over its middle.
 *
 */
public class TextProgressBar extends ProgressBar {
	
	private int textSize;
	private String text;
	private Paint paint;
	Rect bounds;
	
	/**
	 * Just a simple overridden constructor.
	 * @param context - the context.
	 */
	public TextProgressBar(final Context context) {
		
		super(context);
		initPaint(context);
	}

	/**
	 * Just a simple overridden constructor.
	 * @param context - the context.
	 * @param attrs - the attributes.
	 */
	public TextProgressBar(final Context context, final AttributeSet attrs) {
		
		super(context, attrs);
		initPaint(context);
	}

	/**
	 * Yet Another just a simple overridden constructor.
	 * @param context - the context.
	 * @param attrs - the attributes.
	 * @param defStyle - the default style.
	 */
	public TextProgressBar(final Context context, final AttributeSet attrs,
			final int defStyle) {
		
		super(context, attrs, defStyle);
		initPaint(context);
	}
	
	private void initPaint(final Context context) {
		
		textSize = context.getResources().getDimensionPixelSize(
				DimenIds.progressTextSize);
		// Starts empty, so onDraw has a string to measure before setText is ever called.
		text = "";
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		// A single Rect that every draw refills, so no allocation happens in onDraw.
		bounds = new Rect();
	}
	
	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		
		super.onDraw(canvas);
		// The text needs to be aligned with the middle of the progress bar.
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Text bounds are relative to the baseline, so centerY is negative and the baseline drops
		// below the middle. For a 200x40 bar with bounds centred at (30, -7), x = 100 - 30 = 70
		// and y = 20 + 7 = 27.
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Call this method to set the text that should be displayed over
	 * the progress bar.
	 * @param textToSet - the text to set.
	 */
	public final synchronized void setText(final String textToSet) {
		
		// textToSet must not be null, since onDraw calls text.length().
		this.text = textToSet;
		invalidate();
	}
}
