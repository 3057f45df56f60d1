/*
 * Runnable that StoreDialogGrid.reloadIssues posts to the grid, so the adapter gets the current
 * AppSettings issues on the UI thread.
 */
package com.ixvelia.alvavex.renderer.store;

import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;

import java.util.List;

/**
 * Updates the GridView.
 */
final class GridRefreshTask implements Runnable {
	final StoreDialogGrid owner;
	final boolean refresh;
	GridRefreshTask (StoreDialogGrid owner, boolean refresh) {
		this.owner = owner;
		this.refresh = refresh;
	}

	@Override
	public final void run() {
		final List<Issue> issues = AppSettings.getInstance().getIssues();
		owner.adapter.setIssues(issues);
		// refresh holds the init flag of reloadIssues, so the dialog is dismissed only when that
		// flag was false.
		if (!refresh) {
			owner.progressDialog.dismiss();
		}
	}	
}
