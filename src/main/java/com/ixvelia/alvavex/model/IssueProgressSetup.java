/*
 * Runnable that turns the progress dialog into a horizontal bar, sized to the cursor's row count,
 * and shows it.
 */
package com.ixvelia.alvavex.model;

import android.app.ProgressDialog;
import android.database.Cursor;

import com.ixvelia.alvavex.Strings;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

final class IssueProgressSetup implements Runnable {
    final IssueModel issue;
    final ProgressDialog dialog;
    final Cursor cursor;

    IssueProgressSetup(IssueModel issue, ProgressDialog dialog, Cursor cursor) {
        this.issue = issue;
        this.dialog = dialog;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The count includes toc link rows, so the bar may stop short of its maximum.
        dialog.setMax(cursor.getCount());
        dialog.setIndeterminate(false);
        dialog.setMessage(ElMorroViewController.getInstance().getContext().getText(Strings.loadingMessage));
        dialog.setTitle("");
        dialog.show();
        // The format is set after show(); its two placeholders receive the current progress and
        // the maximum.
        dialog.setProgressNumberFormat("Page %1d of %2d");
    }
}
