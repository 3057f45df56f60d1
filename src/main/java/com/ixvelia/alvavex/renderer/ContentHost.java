/*
 * Both callbacks come from ContentFragment. The download callback carries the operation, two path
 * strings, a boolean action flag and the ImportSource along with the new status.
 */
package com.ixvelia.alvavex.renderer;

import com.ixvelia.alvavex.download.DownloadOperation;
import com.ixvelia.alvavex.download.DownloadStatus;
import com.ixvelia.alvavex.download.ImportSource;

/**
 * Implemented by the activity that hosts ContentFragment: it receives the status of each download
 * or import, and notice each time the reader has tried to open an issue.
 */
public interface ContentHost
{
    public void onDownloadStatusChanged(DownloadStatus downloadStatus, DownloadOperation downloadOperation, String path, String filePath, boolean action, ImportSource importSource);

    public void onIssueReady();
}
