/*
 * A VideoView that adds nothing but the two attribute-taking constructors, which layout inflation
 * calls.
 */
package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ElMorroInlinedVideoView extends VideoView {
	public ElMorroInlinedVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ElMorroInlinedVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
