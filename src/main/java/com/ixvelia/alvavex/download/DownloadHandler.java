/*
 * Dispatches progress events to every listener registered on the DownloadManager, on the thread
 * whose Looper the handler was created on. Each Message must carry a DownloadEvent in obj, and
 * that event's operation picks onDownloadProgress or onImportProgress.
 */
package com.ixvelia.alvavex.download;

import android.os.Handler;
import android.os.Message;

/**
 * Implementation of Handler object that receives progress messages and informs listeners.
 */
final class DownloadHandler extends Handler {

    final DownloadManager manager;

    /**
     * Instantiates new DownloadHandler object.
     *
     * @param manager Related DownloadManager object.
     */
    DownloadHandler(DownloadManager manager) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be constructed on a thread that has one, and callbacks then run there.
        super();
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A message whose obj is not a DownloadEvent throws ClassCastException here.
        DownloadEvent event = (DownloadEvent) msg.obj;
        switch (event.operation) {
            case DOWNLOAD:
                for (DownloadListener listener : manager.listeners) {
                    listener.onDownloadProgress(event.totalBytes, event.downloadedBytes, event.percent);
                }
                break;
            case IMPORT:
                for (DownloadListener listener : manager.listeners) {
                    listener.onImportProgress(event.processedCount, event.totalCount);
                }
                break;
            default:
                break;
        }
    }
}
