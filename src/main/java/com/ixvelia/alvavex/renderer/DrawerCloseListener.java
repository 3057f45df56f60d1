package com.ixvelia.alvavex.renderer;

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
        // Colour 0 is fully transparent, so both the label text and its background vanish when the
        // drawer closes.
        drawerLabel.setTextColor(0);
        drawerLabel.setBackgroundColor(0);
    }

	final ElMorroViewController controller;
	final TextView drawerLabel;
}
