/*
 * Asks ElMorroViewController to show its help and then dismisses the review help dialog, so the
 * help is requested while the dialog is still showing.
 */
package com.ixvelia.alvavex.reviewer;

import android.view.View;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

/**
 * Shows the help and closes the dialog.
 */
final class ReviewHelpCloseClickListener implements View.OnClickListener {
	
	final ReviewHelpDialog dialog;
	
	ReviewHelpCloseClickListener(final ReviewHelpDialog dialog) {
		
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View view) {
		
		ElMorroViewController.getInstance().showHelp();
		dialog.dismiss();
	}
}
