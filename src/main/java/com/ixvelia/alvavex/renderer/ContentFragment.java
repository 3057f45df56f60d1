/*
 * Drives app startup and the reader's lifecycle. onCreate shows a non-cancelable startup dialog,
 * which onPageSelected or a 20-second timeout dismisses. When the stored firstLoad flag is true,
 * onActivityCreated opens the issue database and sets up settings, the view controller and the
 * download manager, registering itself as a listener on each. It then chooses one path: import the
 * bundled demo, handle a VIEW intent, reimport the demo after an update, or reopen the last issue.
 * Download and service callbacks then return here to drive a shared progress dialog, forward
 * status to the host activity and start analytics. onDestroy unregisters everything and resets
 * firstLoad.
 */
package com.ixvelia.alvavex.renderer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvelia.alvavex.BoolResourceIds;
import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.MessageIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.analytics.AnalyticsManager;
import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.download.DownloadListener;
import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.download.DownloadOperation;
import com.ixvelia.alvavex.download.DownloadStatus;
import com.ixvelia.alvavex.download.ImportSource;
import com.ixvelia.alvavex.renderer.toc.TableOfContentsDialog;
import com.ixvelia.alvavex.service.Account;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.ServiceListener;
import com.ixvelia.alvavex.service.ServiceResult;
import com.ixvelia.alvavex.store.StoreRegistry;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ContentFragment extends Fragment implements DownloadListener, ServiceListener, ReaderCallback, ReaderStateListener {
	/**
	 * Static and refreshed from a boolean resource on every onCreate; when true,
	 * onDownloadProgress and onImportProgress never touch the progress dialog.
	 */
	private static boolean isLargeScreen;
	/**
	 * Created only by the demo-import branch and handleIntent, so progress callbacks do nothing
	 * while it is null; onStatusChanged and onIssueReady dismiss it.
	 */
	private ProgressDialog progressDialog = null;
	/** Last handled launch intent, so the same intent is not processed twice */
	private static Intent launchIntent = null;
	/**
	 * Read in onCreate with a default of true and gates all of onActivityCreated's setup; onPause
	 * writes the current value back and onDestroy writes true.
	 */
	private boolean firstLoad;
	/**
	 * The activity-private preferences from getPreferences, a different store from the
	 * "elmorro.prefs" file that holds the version code and the last issue guid.
	 */
	private SharedPreferences preferences;
	/**
	 * Set in onAttach; onStatusChanged dereferences it without a check.
	 */
	private ContentHost host;
	/**
	 * Non-null only while the dialog is showing; dismissStartupDialog nulls it, so later dismiss
	 * calls do nothing.
	 */
	private Dialog startupDialog;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLargeScreen = getActivity().getResources().getBoolean(BoolResourceIds.LARGE_SCREEN);

		preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		firstLoad = preferences.getBoolean("firstLoad", true);

		Logger.debug("CONTENTFRAGMENT", "ContentFragment - OnCreate");
		//Initialize a start up dialog
		startupDialog = new Dialog(getActivity(), StringIds.STARTUP_DIALOG_STYLE);
		startupDialog.setContentView(LayoutIds.STARTUP_DIALOG);
		startupDialog.setCancelable(false);
		startupDialog.show();
		Handler handler = new Handler();
		// A Handler created here uses the calling thread's looper, so the fallback dismissal runs
		// on the UI thread 20000 ms later if no page has been selected by then.
		handler.postDelayed(new DismissStartupDialogRunnable(this), 20000);
	}

	/**
	 * Idempotent dismissal shared by the timeout runnable, onPageSelected and onDestroy.
	 */
	protected final void dismissStartupDialog() {
		if (startupDialog != null) {
			startupDialog.dismiss();
			startupDialog = null;
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ContentHost. onStatusChanged calls it without a
		// null check.
		try {
			host = (ContentHost) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onDownloadComplete");
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (firstLoad) {
			Log.d("ContentFragment", "initializing");

			// The database must be open before the matchesIssueGuid and getIssue checks below.
			IssueDatabase.getInstance().open(getActivity());
			AppSettings.init(this.getActivity());
			AppSettings.getInstance().addListener(this);

			ElMorroViewController.create(this);
			// The listener is registered only if creation succeeded; onDestroy removes it
			// unconditionally.
			if (ElMorroViewController.isCreated()) {
				ElMorroViewController.getInstance();
				ElMorroViewController.addListener(this);
			}
			DownloadManager.init(getActivity());
			DownloadManager.getInstance().addListener(this);

			// Stored in the static field so onResume sees this same intent and does not handle it
			// a second time.
			launchIntent = getActivity().getIntent();
			String action = launchIntent.getAction();

			// If the package lookup fails, versionCode stays 0, and the update branch's test 0 >
			// lastVersionCode is false whenever the stored code is 0 or more.
			int versionCode = 0;
			try {
				versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getApplicationInfo().packageName, 0).versionCode;
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// A local that shadows the field and points at the "elmorro.prefs" file.
			SharedPreferences preferences = getActivity().getSharedPreferences("elmorro.prefs", Activity.MODE_PRIVATE);
			int lastVersionCode = preferences.getInt("last_version_code", 0);

			//Load first assets demo issue if not installed
			if (!IssueDatabase.getInstance().matchesIssueGuid(AppSettings.getInstance().getDefaultIssueGuid())) {
				// Reached when the default issue is not in the database. The dialog is built here
				// but appears only once a progress callback shows it.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle("");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);

				final String issueKey = "demo";
				final String path = AppUtils.getFirstDemoAssetPath(this.getActivity());
				// Imports the bundled asset under the key "demo"; the outcome arrives later
				// through onStatusChanged.
				DownloadManager.getInstance().downloadAsset(issueKey, "", path);

				SharedPreferences.Editor editor = preferences.edit();
				// Recording the current version means a later start with the same version skips
				// the update branch.
				editor.putInt("last_version_code", versionCode);
				editor.apply();

				// load provided intent
			}
			else if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
				// A VIEW intent is handled at startup only when the default issue is already
				// installed; otherwise the demo import above takes precedence.
				handleIntent(launchIntent);

				// this is first run after app was updated
			}
			else if (versionCode > lastVersionCode && IssueDatabase.getInstance().getIssue(AppSettings.getInstance().getDefaultIssueGuid())
					.isAvailableIn(IssueDatabase.getInstance().getDatabase())) {
				// After an update the demo is imported again only if the default issue is
				// available. The last issue guid is cleared as well. Otherwise the last issue
				// opens, as on any other start.
				final String issueKey = "demo";
				// Example: with an installed versionCode of 12 and a stored value of 11, the demo
				// is reimported and 12 is stored. The next start then takes the last-issue path,
				// which finds an empty guid.
				final String path = AppUtils.getFirstDemoAssetPath(this.getActivity());
				DownloadManager.getInstance().downloadAsset(issueKey, "", path);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("last_version_code", versionCode);
				editor.putString("last_issue_guid", "");
				editor.apply();
			}
			else {
				// An empty string when no issue has been recorded.
				String issueGuid = preferences.getString("last_issue_guid", "");
				Logger.info("AlvaVex", "Last issue guid: " + issueGuid);

				// Fallback order: the last issue if the database has it, otherwise the default
				// issue if installed, otherwise null, in which case nothing is shown.
				if (!IssueDatabase.getInstance().matchesIssueGuid(issueGuid)) {
					if (IssueDatabase.getInstance().matchesIssueGuid(AppSettings.getInstance().getDefaultIssueGuid())) {
						Logger.info("AlvaVex", "Last issue not available");
						issueGuid = AppSettings.getInstance().getDefaultIssueGuid();
					}
					else {
						Logger.info("AlvaVex", "Demo issue not available");
						issueGuid = null;
					}
				}
				if (issueGuid != null) {
					ElMorroViewController.getInstance().showIssue(issueGuid);
					// restoreState is called after showIssue and receives this fragment.
					ElMorroViewController.getInstance().restoreState(this);
				}
			}

			// Issues are loaded after whichever startup path ran, provided AppSettings is
			// initialized.
			if (AppSettings.isInitialized()) {
				AppSettings.getInstance().loadIssues();
			}
		}

		Log.d("ContentFragment", "onActivityCreated");
	}

	/**
	 * content: and file: URIs are imported locally with the key "review". Any other scheme is
	 * downloaded as an issue. Only the download path sets a message in advance; the import path
	 * gets "Importing..." from onImportProgress.
	 */
	private void handleIntent(Intent intent) {
		Log.d("ContentFrame", "Intent received with data " + intent.getDataString());

		String scheme = intent.getData().getScheme();
		progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		//handle intent with content or file scheme
		if (scheme.equalsIgnoreCase("content") || scheme.equals("file")) {
			DownloadManager.getInstance().downloadReview("review", "", intent.getDataString());
			// Kept, so syncing the article later reloads it from this archive (logReview).
			ElMorroViewController.getInstance().setReviewFile(intent.getDataString());

			//other schemes - download
		}
		else {
			progressDialog.setMessage("Downloading " + intent.getDataString());
			DownloadManager.getInstance().downloadIssue(intent.getDataString(), false, "review", "");
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		Log.d("ContentFragment", "onStart");
	}

	// Called when the Activity is becoming visible to the user.
	@Override
	public final void onResume() {
		super.onResume();
		Log.d("ContentFragment", "onResume");

		// Entitlements are refetched on every resume, but only on large screens; the result
		// arrives in onEntitlements.
		if (AppSettings.isInitialized() && getResources().getBoolean(BoolResourceIds.LARGE_SCREEN)) {
			AppSettings.getInstance().fetchEntitlements();
		}

		// check if launch intent has changed
		if (launchIntent == null || !launchIntent.equals(this.getActivity().getIntent())) {
			launchIntent = this.getActivity().getIntent();

			if (Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
				handleIntent(launchIntent);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("ContentFragment", "onCreateView");

		// Inflating with a null root means no layout params from the container are applied to the
		// inflated root.
		return inflater.inflate(LayoutIds.CONTENT_FRAGMENT, null);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d("ContentFragment", "onViewCreated");
	}

	// Called when the system is about to start resuming a previous Activity.
	@Override
	public final void onPause() {
		super.onPause();

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("firstLoad", firstLoad);
		// commit writes synchronously, so the flag is on disk before the fragment continues
		// pausing.
		editor.commit();

		Log.d("ContentFragment", "onPause");
	}

	// Called when the Activity is no longer visible to the user.
	@Override
	public final void onStop() {
		super.onStop();
		Log.d("ContentFragment", "onStop");

		// Reader state is saved every time the fragment stops, not only on destroy.
		ElMorroViewController.getInstance().saveState();
	}

	// Called before the Activity is destroyed.
	@Override
	public final void onDestroy() {
		Log.d("ContentFragment", "onDestroy");

		// Any exception from analytics or closing the database is caught, so the listener removal
		// and dialog cleanup below still run.
		try {
			if (AnalyticsManager.getInstance() != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("event", "Stopped");
				AnalyticsManager.getInstance().trackEvent("APPLICATION_EVENT", params);
				AnalyticsManager.getInstance().stopTracking();
			}

			IssueDatabase.getInstance().close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		AppUtils.unregisterWifiReceiver(getActivity());
		// Clearing the controller and removing this fragment from each singleton stops them from
		// calling back into a destroyed fragment.
		ElMorroViewController.getInstance().clear();
		ElMorroViewController.removeListener(this);
		if (AppSettings.isInitialized()) {
			AppSettings.getInstance().removeListener(this);
		}
		if (DownloadManager.isInitialized()) {
			DownloadManager.getInstance().removeListener(this);
		}

		dismissStartupDialog();

		SharedPreferences.Editor editor = preferences.edit();
		// Forces the next fragment instance to run the full initialization in onActivityCreated.
		editor.putBoolean("firstLoad", true);
		editor.commit();

		super.onDestroy();
	}

	@Override
	public final void onIssueReady(String issueGuid, boolean success) {
		if (host != null) {
			host.onIssueReady();
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (!success) {
			// The same "elmorro.prefs" file that onActivityCreated reads, so the next start will
			// not retry the failed issue.
			SharedPreferences preferences = getActivity().getSharedPreferences("elmorro.prefs", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("last_issue_guid", "");
			editor.apply();

			String defaultIssueGuid = AppSettings.getInstance().getDefaultIssueGuid();
			ElMorroViewController.getInstance().showIssue(defaultIssueGuid);
			ElMorroViewController.getInstance().restoreState(this);
		}

		if (AnalyticsManager.getInstance() != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("issue", issueGuid);
			AnalyticsManager.getInstance().trackEvent("Issue Opened", params);
		}
	}

	@Override
	public final void onLoadStarted() {
		// logReview runs only when an issue is pending, such as the review file recorded by
		// handleIntent.
		if (ElMorroViewController.getInstance().getPendingIssue() != null) {
			ElMorroViewController.getInstance().logReview();
		}
	}

	@Override
	public final void onLoadFailed() {
		// Looks up the "toc" tag that showTableOfContents uses, so an open table of contents
		// closes when a load fails.
		TableOfContentsDialog toc = (TableOfContentsDialog) getFragmentManager().findFragmentByTag("toc");
		if (toc != null) {
			Dialog tocDialog = toc.getDialog();
			if (tocDialog != null) {
				tocDialog.dismiss();
			}
		}
	}

	@Override
	public final void onEntitlements(ServiceResult result) {
		// Second step of the chain fetchEntitlements, then onEntitlements, then loadAccount.
		if (result == ServiceResult.SUCCESS) {
			AppSettings.getInstance().loadAccount();
		}
	}

	@Override
	public final void onAppConfig(ServiceResult result) {
		Account account = AppSettings.getInstance().getAccount();
		// Analytics starts at most once: only if no instance exists yet and the account names an
		// analytics type.
		if (account != null && account.getAnalyticsType() != null && AnalyticsManager.getInstance() == null) {
			boolean success = AnalyticsManager.initialize(getActivity(), account.getAnalyticsType(), account.getAnalyticsKey(), account.getAnalyticsOmnitureServer());
			if (success) {
				AnalyticsManager.getInstance().startTracking();
				Map<String, String> params = new HashMap<String, String>();
				params.put("event", "Started");
				params.put("brand", account.getTitle());
				AnalyticsManager.getInstance().trackEvent("APPLICATION_EVENT", params);
			}
			else {
				Logger.debug("CONTENTFRAGMENT", "Analytics failed to start");
			}
		}

		// My Account is scheduled only when the config succeeded and the intro should be shown.
		if (result == ServiceResult.SUCCESS && AppSettings.getInstance().shouldShowIntro()) {
			ShowMyAccountTask task = new ShowMyAccountTask(this);
			// My Account opens 300 ms later, on the view controller's handler.
			ElMorroViewController.getInstance().handler.postDelayed(task, 300);
		}
	}

	@Override
	public final void onIssuesUpdated(ServiceResult result) {
		if (result != ServiceResult.SUCCESS) {
			Toast.makeText(getActivity(), "Failed to update issues", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onRestoreDevice(ServiceResult result) {
		if (result != ServiceResult.SUCCESS) {
			Toast.makeText(getActivity(), getResources().getString(MessageIds.STORE_SYNC_FAILED), Toast.LENGTH_LONG).show();
		}
		else {
			if (StoreRegistry.hasManager()) {
				// Refreshes the store after a successful device restore, if a store manager is
				// registered.
				StoreRegistry.getManager().refresh(null);
			}
		}
	}

	@Override
	public final void onResult(ServiceResult result) {
		// nop
	}

	@Override
	public final void onResultWithData(ServiceResult result, HashMap data) {
		if (result == ServiceResult.SUCCESS) {
			Object validToken = data.get("valid_session_token");
			// Only an explicit false opens My Account; a missing key or true does nothing. The
			// cast assumes the value is a Boolean.
			if (validToken != null && !(Boolean) validToken) {
				ElMorroViewController.getInstance().showMyAccount();
			}
		}
	}

	@Override
	public final void onPageSelected() {
		Logger.debug("CONTENTFRAGMENT", "ContentFragment - StartUp Completed");
		dismissStartupDialog();
	}

	public final void showTableOfContents() {
		// The "toc" tag is the one onLoadFailed searches for.
		TableOfContentsDialog.create(getActivity()).show(getFragmentManager(), "toc");
	}

	@Override
	public final void onStatusChanged(DownloadStatus status, DownloadOperation operation, String issueKey, String role, boolean justDownloaded, ImportSource source) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		host.onDownloadStatusChanged(status, operation, issueKey, role, justDownloaded, source);
	}

	@Override
	public final void onDownloadProgress(long bytesTotal, long downloaded, long percent) {
		if (!isLargeScreen && progressDialog != null) {
			// Bytes are shown as whole megabytes by dividing by 1048576: 52428800 total and
			// 10485760 downloaded give max 50 and progress 10. Sizes below 1 MB give 0. The
			// percent argument is unused.
			progressDialog.setMax((int) (bytesTotal / 1048576));
			progressDialog.setProgress((int) (downloaded / 1048576));
			if (!progressDialog.isShowing()) {
				progressDialog.show();
				// The MB label is set when the dialog is first shown.
				progressDialog.setProgressNumberFormat("%1d / %2d MB");
			}
		}
	}

	@Override
	public final void onImportProgress(long value, long max) {
		// Updates with max 0 are skipped. Values are raw counts, not megabytes, and a null number
		// format hides the count text.
		if (max != 0 && !isLargeScreen && progressDialog != null) {
			progressDialog.setProgress((int) value);
			progressDialog.setMax((int) max);
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage("Importing...");
				progressDialog.show();
				if (AppUtils.isHoneycombMr1OrLater()) {
					progressDialog.setProgressNumberFormat(null);
				}
			}
		}
	}
}
