/*
 * Common base for the library dialogs: it turns download, import, issue-list and bitmap callbacks
 * into adapter updates and reloadIssues calls. Subclasses create the adapter in onCreateView and
 * implement reloadIssues. onResume adds the AppSettings listener after the superclass has
 * registered the others, asks for fresh issues and shows the loading dialog while the list is
 * empty. confirmDownload puts a confirmation dialog before opening an issue when a network is
 * available.
 */
package com.ixvelia.alvavex.renderer.stack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.ixvelia.alvavex.DrawableIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.download.DownloadListener;
import com.ixvelia.alvavex.download.DownloadOperation;
import com.ixvelia.alvavex.download.DownloadStatus;
import com.ixvelia.alvavex.download.ImportSource;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.renderer.ReaderCallback;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.service.IssueListener;
import com.ixvelia.alvavex.service.ServiceResult;
import com.ixvelia.alvavex.store.StoreCallback;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.imageloader.BitmapCallback;

import java.util.HashMap;

public abstract class LibraryFragment extends StoreLibraryFragment 
implements StoreCallback, DownloadListener, IssueListener, BitmapCallback, ReaderCallback {

	/**
	 * Assigned by the subclass in onCreateView; every callback below writes progress or covers
	 * into it.
	 */
	protected BaseIssueAdapter adapter;
    
    @Override
    public final void onStatusChanged(DownloadStatus statusCode, DownloadOperation operation, String issueGuid, String errorMessage, boolean contentIsReady, ImportSource importSource) {
    	// Every branch resets the download progress to zero and reloads, so any status, success or
    	// failure, clears the download display; import progress is left as it is.
    	if(statusCode != DownloadStatus.SUCCESS) {
    		adapter.setDownloadProgress(0, 0, 0);
    		reloadIssues();
    	}
    	else if(statusCode == DownloadStatus.SUCCESS && operation == DownloadOperation.DOWNLOAD) {
    		adapter.setDownloadProgress(0, 0, 0);
    		reloadIssues();
    	}
    	else if(statusCode == DownloadStatus.SUCCESS && operation == DownloadOperation.IMPORT) {
    		adapter.setDownloadProgress(0, 0, 0);
    		reloadIssues();
    	}
    }
    
    @Override
    public final void onDownloadProgress(long downloadTotalSize, long downloadedBytes, long downloadProgressPercent) {
    	// Reorders the arguments: the listener gives total, downloaded, percent, while the adapter
    	// takes percent, downloaded, total.
    	adapter.setDownloadProgress(downloadProgressPercent, downloadedBytes, downloadTotalSize);
    	reloadIssues();
    }
    
    @Override
    public final void onImportProgress(long importedItems, long total) {
    	adapter.setImportProgress(importedItems, total);
    	// Each progress report redraws the list, since the adapter setters do not.
    	reloadIssues();
    }
    
    @Override
    public final void onLoadStarted() {
    	// Refreshes only once AppSettings exists; its result arrives later through onIssuesLoaded,
    	// which reloads the list.
    	if(AppSettings.isInitialized()) {
    		AppSettings.getInstance().refreshIssues();
    	}
    }
    
    @Override
	public final void onPurchaseResult(int returnCode) {
    }
    
    @Override
    public final void onSetupComplete() {
    }
    
    @Override
    public final void onError(int errorId) {
    	// Only error id 1 leads to a refresh; every other id is ignored.
    	if(errorId == 1 && AppSettings.isInitialized()) {
    		AppSettings.getInstance().refreshIssues();
    	}
    }
    
    @Override
    public final void onIssuesLoaded(ServiceResult result, HashMap processedIssues) {
    	reloadIssues();
    }

    @Override
    public final void onIssueDownloaded(ServiceResult result) {
    	if(AppSettings.isInitialized()) {
    		AppSettings.getInstance().refreshIssues();
    	}
    }
    
    @Override
	public final void onBitmapLoaded(String guid, Bitmap bitmap, int imgType) {
    	// Only image type 0 is handed to the adapter as a cover; any other type is dropped.
    	switch(imgType) {
    	case 0:
    		adapter.setCover(guid, bitmap);
    		break;
    	}
    }
    
    
    protected final void confirmDownload(final Issue issue) {
		// With a network connection the user confirms first; without one the issue is opened at
		// once with no dialog.
		if(AppUtils.isNetworkConnected(getActivity())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(StringIds.confirmDownloadTitle));
			builder.setIcon(DrawableIds.confirmDialogIcon);
			builder.setMessage(getResources().getString(StringIds.confirmDownloadMessage));

			builder.setPositiveButton(getResources().getString(StringIds.confirmDownloadButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_NEGATIVE) {
						dialog.dismiss();
					}
					else {
						// The button is the positive one, so a tap opens the issue through the
						// controller.
						ElMorroViewController.getInstance().openIssue(issue.getGuid());
					}
				}
			});
			builder.show();
		}
		else {
			ElMorroViewController.getInstance().openIssue(issue.getGuid());
		}
	}
	
	@Override
	public final void onResume() {
		// super.onResume() must run first: it creates progressDialog, which is shown below and dismissed
		// by reloadIssues().
		super.onResume();
		
    	// Without AppSettings neither the listener, the refresh nor the reload happens, and the
    	// loading dialog is not shown.
    	if(AppSettings.isInitialized()) {
    		// Removed again in onPause(), along with the other listeners.
    		AppSettings.getInstance().addListener(this);
    		AppSettings.getInstance().refreshIssues();
    		
    		// The loading dialog appears only while there are no issues to show; the posted
    		// reloadIssues dismisses it.
    		if(AppSettings.getInstance().getIssues() == null ||
   				AppSettings.getInstance().getIssues().size() == 0) {
    			progressDialog.show();
    		}
    		
			reloadIssues();
    	}
	}
}
