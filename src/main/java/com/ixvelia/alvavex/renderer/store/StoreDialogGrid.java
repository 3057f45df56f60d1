package com.ixvelia.alvavex.renderer.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.service.Account;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.imageloader.ImageLoader;

import java.util.List;

public class StoreDialogGrid extends StoreFragment {

	GridView grid;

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
		View view = inflater.inflate(LayoutIds.storeDialogGrid, container, false);

		// Create the image loader.
		imageLoader = new ImageLoader(getActivity().getApplicationContext(), "store");
		
		// Grid and adapter for the issues.
		grid = (GridView) view.findViewById(ViewIds.storeGrid);
		// The adapter is created after the grid is found because it keeps the grid to resolve
		// click positions and to find cover views by their URL tag.
		adapter = new GridIssueAdapter(getActivity(), imageLoader, grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new IssueClickListener(this));

		// Show the message view only for an account with a user id.
		final View message = view.findViewById(ViewIds.accountMessage);
		Account account = AppSettings.getInstance().getAccount();
		// INVISIBLE keeps the message's layout space, so the grid does not move when there is no
		// account or user id.
		if (account != null && account.getUserId() != null) {
			message.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	/**
	 * Shows the progress dialog while no issues are loaded and
	 * updates the grid on the UI thread.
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
		grid.post(new GridRefreshTask(this, init));
	}

	@Override
	public final void onClosed() {}

}
