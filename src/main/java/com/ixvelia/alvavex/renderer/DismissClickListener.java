/*
 * Serves as the neutral-button handler of IssueLoadTask's failure alert; onClick does nothing, so
 * pressing the button only closes the dialog.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final IssueLoadTask task;

    DismissClickListener(IssueLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
