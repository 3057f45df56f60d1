/*
 * Resets the host's progress dialog to zero and shows it, run through the handler before an upload
 * begins.
 */
package com.ixvelia.alvavex.reviewer;

final class ShowProgressRunnable implements Runnable {
	final ReviewerDownloadTask task;
	ShowProgressRunnable(ReviewerDownloadTask task) {
		this.task = task;
	}
	@Override
	public final void run() {
		this.task.host.progressDialog.setProgress(0);
		this.task.host.progressDialog.show();
	}
}
