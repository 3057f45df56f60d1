/*
 * Handles gestures over an HTML slide's WebView: a double tap toggles the scroll view of the
 * controller's current slide and is reported as consumed, and a long press toggles the vertical
 * drawer.
 */
package com.ixvelia.alvavex.model;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.renderer.VerticalViewController;

/** Delegate used to detect gestures when in an HTML area */
final class HtmlGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HtmlSlide html;

    HtmlGestureListener(HtmlSlide html)
    {
        this.html = html;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e)
    {
        ElMorroViewController.getInstance().getCurrentSlide().toggleScrollView();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        ElMorroViewController.getInstance().getCurrentSlide();
        // toggle the drawer
        VerticalViewController.toggleDrawer();
    }
}
