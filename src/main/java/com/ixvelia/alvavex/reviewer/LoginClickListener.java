/*
 * Reads the trimmed email and password from the review dialog and keeps only the email in the
 * shared preferences. It then shows the dialog's progress and starts sign-in through AppSettings;
 * the outcome arrives later in ReviewDialog.onResult.
 */
package com.ixvelia.alvavex.reviewer;

import android.content.SharedPreferences;
import android.view.View;

import com.ixvelia.alvavex.service.AppSettings;

/**
 * Triggers the sign in process and sets up progress bar etc. 
 *
 */
final class LoginClickListener implements View.OnClickListener {
	
	final ReviewDialog dialog;
	final SharedPreferences prefs;
	
	LoginClickListener(ReviewDialog dialog, SharedPreferences prefs) {
		
		this.dialog = dialog;
		this.prefs = prefs;
	}
	
	@Override
	public final void onClick(final View v) {
		
		// Stored on the dialog so onResult can log it and give it to the upload server.
		dialog.email = dialog.loginField.getText().toString().trim();
		String password = dialog.passwordField.getText().toString().trim();
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("review_login_string", dialog.email);
		// Only the login is kept; a password an earlier sign-in kept in plain text is cleared.
		editor.remove("review_passwd_string");
		editor.commit();
		
		dialog.progressDialog.show();
        AppSettings.getInstance().login(dialog.email, password);
	}
}
