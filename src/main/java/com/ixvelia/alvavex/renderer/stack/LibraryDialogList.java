/*
 * Library dialog that shows issues in a list and behaves like the grid version. onCreateView
 * creates the image loader, a ListIssueAdapter and a click handler that routes button taps and row
 * taps by the issue's state. reloadIssues, called from LibraryFragment's callbacks, dismisses the
 * loading dialog and rebinds the list from AppSettings on the UI thread.
 */
package com.ixvelia.alvavex.renderer.stack;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class LibraryDialogList extends LibraryFragment {	
	
	ListView listView;	
	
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
		View v = inflater.inflate(LayoutIds.libraryDialogList, container, false);
		// Created on every view creation; StoreLibraryFragment.onResume registers it as a bitmap
		// listener only once it is non-null.
		imageLoader = new ImageLoader(getActivity().getApplicationContext(), "library");
		listView = (ListView)v.findViewById(ViewIds.libraryList);
		adapter = new ListIssueAdapter(getActivity(), imageLoader, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int position, long id) {
				Issue selected = (Issue)adapter.getItem(position);

				// A view with the action button's id means the click came through the adapter's
				// button listener rather than from the row itself.
				if (view.getId() == ViewIds.issueButton) {
					// Downloaded and upgrade issues open an article, and available, bought and
					// paused ones ask for download confirmation; other states do nothing on a
					// button tap.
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
						// A null current model always opens the selected issue; otherwise it opens
						// only when the guids are not in the same parent package.
						if( currentModel == null || !PackageNames.isSameParentPackage(currentModel.getIssueGuid(), selected.getGuid()) ) {
							ElMorroViewController.getInstance().openIssue(selected.getGuid());
						}
						
						// The dialog is closed even when the issue was already open.
						getFragmentManager().popBackStack();
						break;
					case ISSUE_STATE_DOWNLOADING:
						Log.d(getTag(), "Pause Download");
						// The state is changed on the issue object before pausing, so the row
						// shows resume on the next rebind.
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
		// Queues the work on the list's UI thread, since progress and load callbacks may call this
		// from elsewhere.
		listView.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				List issues = AppSettings.getInstance().getIssues();
				adapter.setIssues(issues);

				// Forces visible rows to rebind so they pick up the adapter-wide progress values.
				listView.invalidateViews();
				listView.invalidate();
			}
		});
	}	
}
