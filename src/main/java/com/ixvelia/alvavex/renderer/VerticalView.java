/*
 * A FrameLayout that carries an int index, set through setIndex and read through getIndex; until
 * it is set the index is 0, and the view never reads it itself.
 */
package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Contains an index of which vertical is represented by the view.
 */
public class VerticalView extends FrameLayout{
    private int index;

    public VerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalView(Context context) {
        super(context);
    }

    /**
     * The value is not checked, so any int, including a negative one, is stored as given.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
