package com.ixvelia.alvavex.renderer;

import com.ixvelia.alvavex.download.DownloadOperation;
import com.ixvelia.alvavex.download.DownloadStatus;
import com.ixvelia.alvavex.download.ImportSource;

/**
 * Receives a media item's download status and paths once it is ready, and notice when playback
 * stops.
 */
public interface MediaLinkListener
{
    public void onMediaReady(DownloadStatus downloadStatus, DownloadOperation downloadOperation, String path, String filePath, boolean action, ImportSource importSource);

    public void onMediaStopped();
}
