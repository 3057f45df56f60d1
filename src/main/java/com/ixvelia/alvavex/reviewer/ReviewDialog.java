/*
 * Reviewer sign-in dialog that shows either a login form or a sign-out button, chosen by the
 * static loggedIn flag. The login form is prefilled from private preferences and wired to
 * LoginClickListener, which starts sign-in through AppSettings. The dialog registers as a
 * ServiceListener while resumed, so the result comes back to onResult. On success it sets loggedIn
 * and starts a LocalUploadServer kept in the static uploadServer, which LogoutClickListener later
 * stops.
 */
package com.ixvelia.alvavex.reviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelia.alvavex.Config;
import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.UiStrings;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.analytics.AnalyticsManager;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.ServiceListener;
import com.ixvelia.alvavex.service.ServiceResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A dialog that lets the reviewer sign in, and sign out again once signed in.
 *
 */
public class ReviewDialog extends DialogFragment implements ServiceListener {

	/**
	 * Kept so onResult can use its window token to hide the keyboard.
	 */
	private View rootView;
	/**
	 * The login text field.
	 */
	TextView loginField;
	/**
	 * The password text field.
	 */
	TextView passwordField;
	/**
	 * Set by LoginClickListener before sign-in starts; onResult puts it in the analytics event and
	 * gives it to the upload server.
	 */
	String email;
	ProgressDialog progressDialog;
	/**
	 * Flag that indicates whether we are logged in or not.
	 */
	static boolean loggedIn = false;
	/**
	 * Static like loggedIn, so the running server stays reachable after this dialog is dismissed,
	 * and a later dialog's LogoutClickListener can stop it.
	 */
	static LocalUploadServer uploadServer = null;
	/**
	 * Assigned in onCreateView and used again in onPause, so onPause expects the view to have been
	 * created.
	 */
	com.google.android.apps.analytics.i tracker;
	
	/**
	 * This constructor is used by the framework to create this object.
	 */
	public ReviewDialog() {
		
	
	}
	
	/**
	 * Simple construction.
	 * @return the object.
	 */
	public static ReviewDialog newInstance() {
		
		return new ReviewDialog();
	}
	
	/**
	 * Creates the content of the dialog.
	 * @param inflater - a layout inflater.
	 * @param container - the parent view group.
	 * @return something to display.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		
		// A new indeterminate progress dialog is made each time the view is created;
		// LoginClickListener shows it and onResult dismisses it.
		progressDialog = new ProgressDialog(
				ElMorroViewController.getInstance().getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle(UiStrings.signingInTitle);
		
		tracker = com.google.android.apps.analytics.i.a();
		tracker.a("UA-XXXXXXXX-X", 
				ElMorroViewController.getInstance().getActivity());

		// The layout follows loggedIn at view creation: the login form when false and the sign-out
		// view when true.
		if (!loggedIn){
			rootView = inflater.inflate(LayoutIds.reviewDialog, 
					container, false);
			View loginButton = rootView.findViewById(ViewIds.loginButton);
			loginField = (TextView) rootView.findViewById(ViewIds.loginInput);
			passwordField = (TextView) rootView
					.findViewById(ViewIds.passwordInput);
			// The last login is read back into the field, and a stored password is only filled in
			// when one is still present.
			SharedPreferences prefs = getActivity().getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
			String login = prefs.getString("review_login_string", null);
			String passwd = prefs.getString("review_passwd_string", null);
			if (login != null){
				loginField.setText(login);
			}
			if(passwd != null){
				passwordField.setText(passwd);
			}
			// The listener gets the same preferences so it can save the login back.
			loginButton.setOnClickListener(new LoginClickListener(this, prefs));
			View reviewLink = rootView.findViewById(ViewIds.reviewLink);
			reviewLink.setOnClickListener(new ReviewDialogLinkClickListener(this));
			View otherLink = rootView.findViewById(ViewIds.otherLink);
			otherLink.setOnClickListener(new ReviewDialogOtherLinkClickListener(
					this));
		} else {
			rootView = inflater.inflate(LayoutIds.reviewLoggedIn, 
					container, false);
			rootView.findViewById(ViewIds.logoutButton).setOnClickListener(
					new LogoutClickListener(this));
		}
		return rootView;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NORMAL, StringIds.dialogStyle);
	}
	
	@Override public final void onResume() {
		
		super.onResume();
		// The dialog registers only while resumed and only when AppSettings is initialized;
		// onPause removes it under the same check, so results that arrive while paused never reach
		// this dialog.
		if (AppSettings.isInitialized()) {
			AppSettings.getInstance().addListener(this);
		}
	}
	
	@Override public final void onPause() {
		
		if (AppSettings.isInitialized()) {
			AppSettings.getInstance().removeListener(this);
		}
		tracker.d();
		super.onPause();
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle("Pagecraft Reviewer");
		// Make sure the dialog closes when the user touches outside the 
		// dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		return dialog;
	}
	
	/**
	 * Only onResult acts on a service answer; these other callbacks are left empty.
	 */
	@Override
	public final void onEntitlements(ServiceResult result) {
		
	}
	
	@Override
	public final void onAppConfig(ServiceResult result) {
		
	}
	
	@Override
	public final void onIssuesUpdated(ServiceResult result) {
		
	}
	
	@Override
	public final void onRestoreDevice(ServiceResult result) {
		
	}
	
	@Override
	public final void onResultWithData(ServiceResult result, HashMap eventParams) {
		
	}
	
	@Override
	public final void onResult(ServiceResult result) {
		
		System.out.println("LoginDone, status = " + result);
		// Activity and context come from ElMorroViewController rather than this fragment, while
		// the error toasts below use getActivity().
		Activity activity = ElMorroViewController.getInstance().getActivity();
		Context context = ElMorroViewController.getInstance().getContext();
		if(result == ServiceResult.SUCCESS)
		{
			// The login event, which carries the email, is tracked only when the analytics manager
			// exists.
			if(AnalyticsManager.getInstance() != null)
			{
				Map<String, String> event = new HashMap<String, String>();
				event.put("issue_id", "Reviewer_Issue");
				event.put("event", "Login");
				event.put("email", email);
				AnalyticsManager.getInstance().trackEvent("REVIEWER_EVENT", event);
			}
			// loggedIn is set before the server starts; if start throws, the catch clears it
			// again.
			loggedIn = true;
			CharSequence value = context.getString(UiStrings.loginSuccess);
			Toast t = Toast.makeText(activity, value, Toast.LENGTH_LONG);
			t.show();
			try {
				// The port comes from the Config integer resource, the same value ReviewHelpDialog
				// displays.
				uploadServer = new LocalUploadServer(context, 
						ElMorroViewController.getInstance().handler, 
						getActivity().getResources().getInteger(Config.port));
				uploadServer.setLogin(email);
				// start binds the socket and throws IOException when the port can't be opened, for
				// example when it is already in use.
				uploadServer.start();
			} catch (IOException exception) {
				exception.printStackTrace();
				// No server to sign out of: the dialog offers the login again.
				loggedIn = false;
			}
		} else if(result == ServiceResult.ERROR)
		{
			// ERROR gets the loginError message, and any other non-success result gets loginFailed
			// in the next branch.
			CharSequence value = context.getString(UiStrings.loginError);
			Toast t = Toast.makeText(getActivity(), value, 
					Toast.LENGTH_LONG);
			t.show();
		} else {
			CharSequence value = context.getString(UiStrings.loginFailed);
			 Toast t = Toast.makeText(getActivity(), value, 
					 Toast.LENGTH_LONG);
			 t.show();
		}
		
		// This runs for every result, so the progress that LoginClickListener showed always ends.
		// The keyboard is hidden with rootView's token before dismiss removes that window.
		progressDialog.dismiss();
		InputMethodManager inputMethodManager = 
				(InputMethodManager)ElMorroViewController.getInstance()
				.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				rootView.getWindowToken(), 0);

		dismiss();
	}
}
