/*
 * Loads an issue by id off the UI thread. Then, on the UI thread, it clears the controller, loads
 * the issue into it, restores reader state, and schedules the views to appear. Success or failure
 * is reported through notifyIssueReady.
 */
package com.ixvelia.alvavex.renderer;

import android.os.AsyncTask;

import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.model.IssueModel;

final class IssueOpenTask extends AsyncTask {
    final ElMorroViewController host;
    String issueId;

    IssueOpenTask(ElMorroViewController host) {
        super();
        this.host = host;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The first parameter is the issue id.
        this.issueId = (String) params[0];
        IssueModel issue = IssueDatabase.getInstance().getIssue(this.issueId);
        return issue;
    }

    @Override
    protected final void onPostExecute(Object result) {
        IssueModel issue = (IssueModel) result;

        if (issue == null) {
            ElMorroViewController.notifyIssueReady(issueId, false);
            return;
        }

        host.clear();

        if (host.loadIssue(issue)) {
            // host.fragment must implement ReaderStateListener, or this cast throws.
            host.restoreState((ReaderStateListener) host.fragment);

            Runnable showViewsRunnable = new ShowViewsRunnable(this);
            // notifyIssueReady fires right away, about 400 ms before ShowViewsRunnable makes the
            // issue view and the HUD visible.
            host.handler.postDelayed(showViewsRunnable, 400L);
            ElMorroViewController.notifyIssueReady(issueId, true);
        } else {
            host.clear();
            ElMorroViewController.notifyIssueReady(issueId, false);
        }
    }
}
