package com.ixvelia.alvavex.renderer.stack;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixvelia.alvavex.DrawableIds;
import com.ixvelia.alvavex.download.DownloadListener;
import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.renderer.ReaderCallback;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.IssueListener;
import com.ixvelia.alvavex.service.ServiceResult;
import com.ixvelia.alvavex.store.StoreCallback;
import com.ixvelia.alvavex.store.StoreRegistry;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.imageloader.BitmapCallback;
import com.ixvelia.alvavex.imageloader.ImageLoader;

import java.util.HashMap;

/**
 * Base fragment that registers with the controller, download manager, store manager and image
 * loader while active, and removes itself again in onPause(). Each of these is checked before
 * use, because any may be missing.
 */
public abstract class StoreLibraryFragment extends Fragment
implements StoreCallback, DownloadListener, IssueListener, BitmapCallback, ReaderCallback {

	public ImageLoader imageLoader;
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set up the store manager unless it is already set up
		if(StoreRegistry.hasManager() && !StoreRegistry.getManager().isReady()) {
			StoreRegistry.getManager().setup(this);
		}
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		// Sets the library logo while attached; onDetach() puts the app logo back.
		if(AppUtils.isHoneycombOrLater()) {
			ActionBar actionBar = activity.getActionBar();
		    if(actionBar != null) {
		    	actionBar.setLogo(DrawableIds.libraryLogo);
		    }
		}
	}

	
	@Override
	public final void onDetach() {
		super.onDetach();

		if(AppUtils.isHoneycombOrLater()) {
			ActionBar actionBar = getActivity().getActionBar();
		    if(actionBar != null) {
		    	actionBar.setLogo(DrawableIds.appLogo);
		    }
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();

        // A new dialog is made on every call, so subclasses may use progressDialog only after this
        // point.
        progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("Loading...");
		
		if(ElMorroViewController.isCreated()) {
			ElMorroViewController.getInstance().addListener(this);
		}
		
        if(DownloadManager.isInitialized()) {
        	DownloadManager.getInstance().addListener(this);
        }
        if(StoreRegistry.hasManager()) {
    		StoreRegistry.getManager().addListener(this);
    	}
    	// imageLoader stays null until a subclass builds its view; in that case no cover callbacks
    	// are registered.
    	if(imageLoader != null) {
    		imageLoader.addListener(this);
    	}
    }

    /**
     * Mirrors every registration from onResume() and LibraryFragment.onResume(), with the same
     * existence checks, before the superclass runs.
     */
    @Override
    public final void onPause() {
    	// Remove listeners for issue and store callbacks
    	
    	if(imageLoader != null) {
    		imageLoader.removeListener(this);
    	}
    	if(StoreRegistry.hasManager()) {
			StoreRegistry.getManager().removeListener(this);
		}
    	if(ElMorroViewController.isCreated()) {
			ElMorroViewController.getInstance().removeListener(this);
		}
    	if(AppSettings.isInitialized()) {
    		AppSettings.getInstance().removeListener(this);
    	}
        if(DownloadManager.isInitialized()) {
        	DownloadManager.getInstance().removeListener(this);
        }
		super.onPause();
    }
    
    
	/**
	 * Default no-ops. The final ones cannot be overridden; LibraryFragment overrides
	 * onIssuesLoaded, onIssueDownloaded and onLoadStarted.
	 */
	@Override
    public void onIssuesLoaded(ServiceResult result, HashMap processedIssues) {}
    @Override
    public void onIssueUpdated(ServiceResult result) {}
    @Override
    public final void onIssueDeleted(ServiceResult result) {}
    @Override
    public void onIssueDownloaded(ServiceResult result) {}
    @Override
    public final void onIssueAdded(ServiceResult result) {}
    @Override
    public final void onIssueRemoved(ServiceResult result) {}
	@Override
	public final void onIssueReady(String issueGuid, boolean readyForReading) {}
	@Override
	public final void onLoadFailed() {}
	@Override
	public void onLoadStarted() {}
    
    /**
     * Implementations reload the issues from AppSettings and redraw their view.
     */
    public abstract void reloadIssues();
}
