/*
 * Handles the restart choice for one issue. Only the positive button acts: it fetches the
 * DownloadManager singleton at click time, wipes the partial download files, then starts
 * downloading the issue afresh from its content, GUID and slug. The false argument is passed
 * through as given.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.service.Issue;

final class RestartDownloadClickListener
	implements DialogInterface.OnClickListener
{

	RestartDownloadClickListener(ElMorroViewController issuecontroller, Issue issue)
    {
        controller = issuecontroller;
        item = issue;
    }

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch(i)
        {
        default:
            break;

        // Partial files are cleared before the issue download restarts; other buttons do nothing.
        case DialogInterface.BUTTON_POSITIVE:
            DownloadManager downloadmanager = DownloadManager.getInstance();
            downloadmanager.clearPartialFiles();
            downloadmanager.downloadIssue(item.getContent(), false, item.getGuid(), item.getSlug());
            break;
        }
    }

	final Issue item;
	final ElMorroViewController controller;
}
