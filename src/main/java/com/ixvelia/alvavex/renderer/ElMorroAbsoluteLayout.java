/*
 * An AbsoluteLayout that adds only a locked flag with a getter and setter; nothing in this class
 * reads the flag, so its effect lies with callers.
 */
package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

public class ElMorroAbsoluteLayout extends AbsoluteLayout {
	private boolean locked = false;

	public ElMorroAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ElMorroAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElMorroAbsoluteLayout(Context context) {
		super(context);
	}

	public final boolean getLocked() {
		return locked;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}
}
