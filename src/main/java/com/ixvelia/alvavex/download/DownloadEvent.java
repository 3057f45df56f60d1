/*
 * Carries one progress snapshot from a download or import to DownloadHandler, which reads
 * operation to choose the listener callback that gets the other fields. Download events fill
 * percent, totalBytes and downloadedBytes, and import events fill processedCount and totalCount.
 * The guid and slug travel with the event, but the handler does not pass them on.
 */
package com.ixvelia.alvavex.download;

/**
 * Holds download and import progress data passed to listeners.
 */
final class DownloadEvent {

    final DownloadManager manager;

    long totalBytes;
    long processedCount;
    long percent;
    long totalCount;
    long downloadedBytes;

    DownloadOperation operation;
    String guid, slug;

    /**
     * Instantiates new DownloadEvent object.
     *
     * @param manager DownloadManager object related to this event.
     */
    public DownloadEvent(DownloadManager manager, DownloadOperation operation, String guid,
                         String slug, long percent, long totalBytes, long downloadedBytes,
                         long processedCount, long totalCount) {
        this.manager = manager;
        this.operation = operation;
        this.guid = guid;
        this.slug = slug;
        this.percent = percent;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.processedCount = processedCount;
        this.totalCount = totalCount;
    }
}
