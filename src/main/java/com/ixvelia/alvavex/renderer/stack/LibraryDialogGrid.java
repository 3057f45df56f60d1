/*
 * Library dialog that shows issues in a grid. onCreateView builds the image loader, the
 * GridIssueAdapter and an item click handler that tells the action button apart from the rest of
 * the cell. reloadIssues refreshes the adapter from AppSettings on the UI thread; LibraryFragment
 * calls it from its progress and load callbacks.
 */
package com.ixvelia.alvavex.renderer.stack;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.service.IssueState;
import com.ixvelia.alvavex.util.PackageNames;
import com.ixvelia.alvavex.imageloader.ImageLoader;

import java.util.List;

/**
 * Grid-based dialog fragment for displaying library issues.
 */
public class LibraryDialogGrid extends LibraryFragment {

	GridView gridView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	@Override
	public final void onStop() {
		super.onStop();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.libraryDialogGrid, container, false);
		// Built here rather than in onCreate, so imageLoader is still null in the first
		// StoreLibraryFragment.onResume registration check if the view does not yet exist.
		imageLoader = new ImageLoader(getActivity().getApplicationContext(), "library");
		gridView = (GridView)v.findViewById(ViewIds.libraryGrid);
		adapter = new GridIssueAdapter(getActivity(), imageLoader, gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int position, long id) {
				Issue selected = (Issue)adapter.getItem(position);

				// The adapter forwards button clicks with the button as the view, so its id
				// separates "read" or "download" taps from taps on the cell itself.
				if (view.getId() == ViewIds.issueButton) {
					// Downloaded and upgrade issues open an article, and available, bought and
					// paused ones go through confirmDownload; issues in any other state ignore the
					// button.
					switch (selected.getState()) {
					case ISSUE_STATE_UPGRADE:
					case ISSUE_STATE_DOWNLOADED:
						ElMorroViewController.getInstance().openArticle(selected.getGuid());
						break;
					case ISSUE_STATE_AVAILABLE:
					case ISSUE_STATE_BOUGHT:
					case ISSUE_STATE_PAUSED:
						confirmDownload(selected);
						break;
					}
				}
				else {
					switch (selected.getState()) {
					case ISSUE_STATE_UPGRADE:	
					case ISSUE_STATE_DOWNLOADED:
						// open the issue unless it is already the current one
						IssueModel currentModel = ElMorroViewController.getInstance().getIssue();
						// Skips reopening when the selected guid shares a parent package with the
						// current issue's guid; in both cases the dialog closes by popping the
						// back stack.
						if( currentModel == null || !PackageNames.isSameParentPackage(currentModel.getIssueGuid(), selected.getGuid()) ) {
							ElMorroViewController.getInstance().openIssue(selected.getGuid());
						}
						
						getFragmentManager().popBackStack();
						break;
					case ISSUE_STATE_DOWNLOADING:
						Log.d(getTag(), "Pause Download");
						// Marks the issue paused locally before asking the controller to pause, so
						// the next bind shows the resume button.
						selected.setState(IssueState.ISSUE_STATE_PAUSED);
						ElMorroViewController.pauseDownload();
						break;
					}
				}
			}
		});
		return v;
	}

	@Override
	public final void reloadIssues() {
		// Posting runs the update on the UI thread after pending view work, whichever thread
		// delivered the callback.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				List issues = AppSettings.getInstance().getIssues();
				adapter.setIssues(issues);
				// Rebuilds the visible cells, which is needed after progress changes because
				// setDownloadProgress and setImportProgress do not notify.
				gridView.invalidateViews();
				gridView.invalidate();
			}
		});
	}
}
