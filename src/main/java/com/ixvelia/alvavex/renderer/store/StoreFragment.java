package com.ixvelia.alvavex.renderer.store;

import android.graphics.Bitmap;

import com.ixvelia.alvavex.download.DownloadListener;
import com.ixvelia.alvavex.download.DownloadOperation;
import com.ixvelia.alvavex.download.DownloadStatus;
import com.ixvelia.alvavex.download.ImportSource;
import com.ixvelia.alvavex.renderer.ReaderCallback;
import com.ixvelia.alvavex.renderer.stack.StoreLibraryFragment;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.ServiceResult;
import com.ixvelia.alvavex.service.SettingsListener;
import com.ixvelia.alvavex.store.StoreCallback;
import com.ixvelia.alvavex.store.StoreRegistry;
import com.ixvelia.alvavex.imageloader.BitmapCallback;

/**
 * Base fragment for the issue store views.
 */
public abstract class StoreFragment extends StoreLibraryFragment implements StoreCallback, DownloadListener, SettingsListener, BitmapCallback, ReaderCallback {

	/** The issue adapter for the list or grid. */
	StoreIssueAdapter adapter;

	/**
	 * Registers with AppSettings and loads the issue list.
	 */
	@Override
	public final void onResume () {
		super.onResume();

		// Refresh purchases.
		if (AppSettings.isInitialized()) {
			// Registered before refreshIssues() so this fragment is already a listener when the
			// refresh reports back. Without an AppSettings instance nothing is registered or loaded.
			AppSettings.getInstance().addListener(this);
			AppSettings.getInstance().refreshIssues();

			// Sync the store.
			syncStore();

			// Load the issue list.
			reloadIssues(true);
		}
	}

	
	/**
	 * Fetches the store manager if one is registered.
	 */
	private static void syncStore () {
		// getManager is called only when hasManager reports one, so no lookup happens without a
		// registered manager. The returned manager is not kept.
		if (StoreRegistry.hasManager()) {
			StoreRegistry.getManager();
		}
	}


	/**
	 * Refresh AppSettings after a successful purchase and reload the issues.
	 */
	@Override
	public final void onPurchaseResult (int result) {
		// Only result 1 refreshes AppSettings. Every result still reloads the issue list below,
		// which also dismisses the progress dialog.
		switch (result) {
		case 1:
			if (AppSettings.isInitialized()) {
				AppSettings.getInstance().refreshIssues();
			}
			break;
		default:
			break;
		}
		
		// Refresh issues.
		reloadIssues(false);
	}

	@Override
	public final void onSetupComplete() {
		// Refresh issues.
		reloadIssues(false);		
	}

	/**
	 * Just refresh AppSettings if the store fails.
	 */
	@Override
	public final void onError (int errorCode) {
		// Only error code 1 refreshes AppSettings. The issue list is not reloaded here.
		if (errorCode == 1 && AppSettings.isInitialized()) {
			AppSettings.getInstance().refreshIssues();
		}
	}

	/**
	 * Issue store handling.
	 */
	@Override
	public final void onServiceResult(ServiceResult result) {
		syncStore();
		reloadIssues(false);
	}

	/**
	 * Refresh the issues when a download status changes.
	 */
	@Override
	public final void onStatusChanged (DownloadStatus status, DownloadOperation operation, String guid, String path, boolean failure, ImportSource source) {
		// Every status change reloads with init false, which also dismisses the progress dialog.
		reloadIssues(false);
	}

	@Override
	public final void onDownloadProgress (long totalBytes, long downloadedBytes, long percent) {
		// Don't care.
	}

	@Override
	public final void onImportProgress (long progress, long length) {
		// Don't care.
	}

	/**
	 * Reload the issues when the settings change.
	 */
	@Override
	public final void onSettingsChanged() {
		reloadIssues(false);
	}

	/**
	 * Pass a loaded cover to the adapter.
	 */
	@Override
	public final void onBitmapLoaded (String url, Bitmap bitmap, int tag) {
		// Only tag 0 is passed to the adapter as a cover. Bitmaps with other tags are dropped.
		switch (tag) {
		case 0:
			adapter.setCoverBitmap(url, bitmap);
			break;
		default:
			break;
		}
	}

	@Override
	public final void reloadIssues() {
		reloadIssues(false);
	}

	/**
	 * Reloads the issue list from AppSettings.
	 * @param init If true, shows the progress dialog while no issues are loaded.
	 */
	public abstract void reloadIssues (boolean init);

}
