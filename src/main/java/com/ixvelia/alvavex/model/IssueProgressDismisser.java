/*
 * Runnable that closes the load progress dialog; IssueModel.load posts it after its vertical loop,
 * even when loading throws.
 */
package com.ixvelia.alvavex.model;

import android.app.ProgressDialog;

final class IssueProgressDismisser implements Runnable {
    final IssueModel issue;
    final ProgressDialog dialog;

    IssueProgressDismisser(IssueModel issue, ProgressDialog dialog) {
        this.issue = issue;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
