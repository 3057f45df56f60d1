/*
 * A ScrollView that passes each scroll change on to a single optional ScrollListener;
 * setScrollListener sets it, replaces it, or clears it with null.
 */
package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TowerScrollView extends ScrollView {
    private ScrollListener scrollListener;

    public TowerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TowerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TowerScrollView(Context context) {
        super(context);
    }

    public final void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, ScrollView alone handles the change; onScrolled receives no
        // positions, so a listener that needs them must read them from the view.
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
    }
}
