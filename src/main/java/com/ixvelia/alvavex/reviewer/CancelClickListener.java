/*
 * Closes the failure alert shown by the review download task by cancelling the dialog whose OK
 * button was pressed.
 */
package com.ixvelia.alvavex.reviewer;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final ReviewerDownloadTask task;
	CancelClickListener(ReviewerDownloadTask task) {
		this.task = task;
	}
	@Override
	public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
   }
}
