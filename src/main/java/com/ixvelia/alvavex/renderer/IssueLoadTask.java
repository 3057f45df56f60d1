/*
 * Updates a stored issue off the UI thread and then reports the outcome. doInBackground takes a
 * progress dialog and an issue id, looks the issue up in the IssueDatabase singleton and calls its
 * update with the database, which yields a Boolean. onPostExecute then dismisses the dialog, shows
 * an alert on failure, and calls ElMorroViewController.notifyLoadStarted in both cases.
 */
package com.ixvelia.alvavex.renderer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.model.IssueModel;

final class IssueLoadTask extends AsyncTask {
    final ElMorroViewController host;
    String issueId;
    ProgressDialog progressDialog;

    IssueLoadTask(ElMorroViewController host) {
        super();
        this.host = host;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be a ProgressDialog or null, and params[1] must be the issue id String;
        // both are kept in fields so onPostExecute can read them.
        this.progressDialog = (ProgressDialog) params[0];
        this.issueId = (String) params[1];
        IssueModel issue = IssueDatabase.getInstance().getIssue(this.issueId);
        // An id with no stored issue counts as a failed update, so the result is never null when
        // onPostExecute unboxes it.
        return issue != null ? Boolean.valueOf(issue.update(IssueDatabase.getInstance().getDatabase())) : Boolean.valueOf(false);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. Both outcomes dismiss the progress dialog and send
        // notifyLoadStarted; only failure shows the alert.
        if (!(Boolean) result) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
            builder.setTitle(StringIds.ISSUE_UPDATE_FAILED_TITLE);
            builder.setMessage(host.activity.getString(StringIds.ISSUE_UPDATE_FAILED_MESSAGE));
            builder.setNeutralButton(host.activity.getString(StringIds.NEUTRAL_BUTTON_TEXT), new DismissClickListener(this));
            builder.show();
            ElMorroViewController.notifyLoadStarted();
            return;
        }
        ElMorroViewController.notifyLoadStarted();

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
