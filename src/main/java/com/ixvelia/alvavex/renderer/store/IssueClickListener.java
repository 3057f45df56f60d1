package com.ixvelia.alvavex.renderer.store;

import android.view.View;
import android.widget.AdapterView;

import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.store.StoreRegistry;
import com.ixvelia.alvavex.util.PackageNames;

/**
 * Handles item clicks in the store list and grid.
 */
public final class IssueClickListener implements AdapterView.OnItemClickListener {
	
	/** The StoreFragment. */
	final StoreFragment fragment;
	
	protected IssueClickListener (StoreFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Start a purchase for available issues and open downloaded ones.
	 */
	@Override
	public final void onItemClick (AdapterView parent, View v, int position, long id) {
		// position indexes the adapter's list, which setIssues filters. Item and buy-button clicks
		// both arrive here.
		final Issue issue = (Issue)fragment.adapter.getItem(position);
		switch (issue.getState()) {
		case ISSUE_STATE_AVAILABLE:
			// Start the purchase.
			if (StoreRegistry.hasManager()) {
				final String storeProductId = issue.getStoreProductId();
				// With no registered manager, or a null or empty product id, the click does
				// nothing.
				if (storeProductId != null && storeProductId.length() > 0) {
					StoreRegistry.getManager().purchase(fragment.getActivity(), storeProductId, issue.getSlug());
				}
			}
			break;
			// Open the issue unless it is the one already shown.
		case ISSUE_STATE_UPGRADE:
		case ISSUE_STATE_DOWNLOADED:
			// Only issues known to IssueDatabase open, unless one of the same parent package is
			// already shown.
			if (IssueDatabase.getInstance().matchesIssueGuid(issue.getGuid())) {
				final IssueModel requestedIssue = ElMorroViewController.getInstance().getIssue();
				if (requestedIssue == null || !PackageNames.isSameParentPackage(requestedIssue.getIssueGuid(), issue.getGuid())) {
					ElMorroViewController.getInstance().openIssue(issue.getGuid());
				}
			}
			break;
		default:
			break;
		}
	}

}
