package com.ixvelia.alvavex.renderer.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.service.Account;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.imageloader.ImageLoader;

import java.util.List;

public class StoreDialogList extends StoreFragment {
	
	ListView list;
	
	@Override
	public final void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	/**
	 * Create the views.
	 */
	@Override
	public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout XML.
		View view = inflater.inflate(LayoutIds.storeDialogList, container, false);

		// The image loader.
		imageLoader = new ImageLoader(getActivity().getApplicationContext(), "store");
		
		// The list view and the issue adapter.
		list = (ListView) view.findViewById(ViewIds.storeList);
		// The adapter is created after the list is found because it keeps the list to resolve
		// click positions and to find cover views by their URL tag.
		adapter = new ListIssueAdapter(getActivity(), imageLoader, list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new IssueClickListener(this));

		// Show the message view only for an account with a user id.
		final View message = view.findViewById(ViewIds.accountMessage);
		Account account = AppSettings.getInstance().getAccount();
		// INVISIBLE keeps the message's layout space, so the list does not move when there is no
		// account or user id.
		if (account != null && account.getUserId() != null) {
			message.setVisibility(View.VISIBLE);
		} else { message.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	/**
	 * Shows the progress dialog while no issues are loaded and
	 * updates the ListView on the UI thread.
	 */
	@Override
	public final void reloadIssues (boolean init) {
		// The dialog is shown only on an init reload that finds no issues. The refresh task
		// dismisses it only on a non-init reload.
		if (init) {
			List<Issue> issues = AppSettings.getInstance().getIssues();
			if (issues == null || issues.size() == 0) {
				progressDialog.show();
			}
		}
		// Posting makes the adapter update run on the UI thread after this call returns.
		list.post(new ListRefreshTask(this, init));
	}

	@Override
	public final void onClosed() {}

}
