/*
 * Sliding-drawer close callback that hides the given label by setting its text and background
 * colours to transparent. The view's visibility is left unchanged, so it keeps its place in the
 * layout.
 */
package com.ixvelia.alvavex.renderer;

import android.graphics.Color;
import android.widget.SlidingDrawer;
import android.widget.TextView;

final class DrawerCloseListener
	implements SlidingDrawer.OnDrawerCloseListener
{

	DrawerCloseListener(ElMorroViewController issuecontroller, TextView textview)
    {
        controller = issuecontroller;
        drawerLabel = textview;
    }

	@Override
	public final void onDrawerClosed()
    {
        // Both the label text and its background vanish when the drawer closes.
        drawerLabel.setTextColor(Color.TRANSPARENT);
        drawerLabel.setBackgroundColor(Color.TRANSPARENT);
    }

	final ElMorroViewController controller;
	final TextView drawerLabel;
}
