/*
 * Runnable that StoreDialogList.reloadIssues posts to the list, loading the AppSettings issues
 * into the adapter on the UI thread.
 */
package com.ixvelia.alvavex.renderer.store;

import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;

import java.util.List;

final class ListRefreshTask implements Runnable {
	final StoreDialogList owner;
	final boolean refresh;
	ListRefreshTask (StoreDialogList owner, boolean refresh) {
		this.owner = owner;
		this.refresh = refresh;
	}

	@Override
	public final void run() {
		final List<Issue> issues = AppSettings.getInstance().getIssues();
		owner.adapter.setIssues(issues);
		// Dismissed only when reloadIssues was called with init false.
		if (!refresh) {
			owner.progressDialog.dismiss();
		}
	}	

}
