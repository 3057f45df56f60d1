/*
 * Handles the answer to a load prompt for the issue at path. The positive button shows an
 * indeterminate progress dialog, hands it and the path to an IssueLoadTask, then may show the
 * current issue; any other button only calls notifyLoadStarted.
 */
package com.ixvelia.alvavex.renderer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.util.PackageNames;

final class SyncClickListener implements DialogInterface.OnClickListener {

    final ElMorroViewController host;

    final String path;

    SyncClickListener(final ElMorroViewController host, final String path) {
        this.host = host;
        this.path = path;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // The progress dialog is built on the singleton controller's activity rather than on
            // host, and has an empty title.
            final ProgressDialog progressDialog = ProgressDialog.show(ElMorroViewController.getInstance().getActivity(), "",
                    ElMorroViewController.getInstance().getActivity().getString(StringIds.loading), true);

            new IssueLoadTask(host).execute(progressDialog, path);

            // Show the issue if none is open or the path belongs to the open one

            if (host.issue == null || PackageNames.isSameParentPackage(path, host.issue.getIssueGuid())) {
                // Runs right after execute returns, showing whichever issue AppSettings holds as
                // current at that moment.
                host.showIssue(AppSettings.getInstance().getCurrentIssue());
            }
            break;
        default:
            ElMorroViewController.notifyLoadStarted();
            break;
        }
    }
}
