/*
 * Signs out locally: it stops the shared static upload server, clears ReviewDialog.loggedIn so the
 * next dialog shows the login form, and dismisses this one.
 */
package com.ixvelia.alvavex.reviewer;

import android.view.View;

/**
 * Stops the upload server, signs out and closes the dialog.
 */
final class LogoutClickListener implements View.OnClickListener {

	final ReviewDialog dialog;
	
	/**
	 * Constructor.
	 * @param dialog - the dialog that holds the logout button.
	 */
	LogoutClickListener(final ReviewDialog dialog) {
		
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View view) {
		
		ReviewDialog.uploadServer.stop();
		ReviewDialog.loggedIn = false;
		dialog.dismiss();
	}
}
