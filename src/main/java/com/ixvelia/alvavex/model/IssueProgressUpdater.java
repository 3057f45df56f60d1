/*
 * Runnable that sets the progress dialog to the shared cursor's row position at the moment the
 * handler runs it, so a single instance can be posted again and again.
 */
package com.ixvelia.alvavex.model;

import android.app.ProgressDialog;
import android.database.Cursor;

final class IssueProgressUpdater implements Runnable {
    final IssueModel issue;
    final ProgressDialog dialog;
    final Cursor cursor;

    IssueProgressUpdater(IssueModel issue, ProgressDialog dialog, Cursor cursor) {
        this.issue = issue;
        this.dialog = dialog;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        dialog.setProgress(cursor.getPosition());
    }
}
