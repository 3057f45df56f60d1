/*
 * When the sliding drawer opens, turns the handle label's text white and sets its background to
 * the drawable given at construction.
 */
package com.ixvelia.alvavex.renderer;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.SlidingDrawer;
import android.widget.TextView;

/**
 * DrawerOpenStyler.
 *
 * Styles the drawer's handle label whenever the drawer is opened.
 */
final class DrawerOpenStyler implements SlidingDrawer.OnDrawerOpenListener {

    final ElMorroViewController host;

    final TextView label;

    final Drawable background;

    /**
     * The drawable is kept by reference and set again on each open; host is stored but not read by
     * this class.
     */
    DrawerOpenStyler(final ElMorroViewController host, final TextView handleButton,
            final Drawable blackLabel) {
        this.host = host;
        label = handleButton;
        background = blackLabel;
    }

    @Override
    public final void onDrawerOpened() {
        label.setTextColor(Color.WHITE);
        label.setBackgroundDrawable(background);
    }
}
