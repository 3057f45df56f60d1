package com.ixvelia.alvavex.download;

/**
 * Holds download and import progress data passed to listeners.
 */
final class DownloadEvent {

    final DownloadManager manager;

    long downloadedBytes;
    long processedCount;
    long remainingBytes;
    long totalCount;
    long totalBytes;

    DownloadOperation operation;
    String guid, slug;

    /**
     * Instantiates new DownloadEvent object.
     *
     * @param manager DownloadManager object related to this event.
     */
    public DownloadEvent(DownloadManager manager, DownloadOperation operation, String guid,
                         String slug, long remainingBytes, long downloadedBytes, long totalBytes,
                         long processedCount, long totalCount) {
        this.manager = manager;
        this.operation = operation;
        this.guid = guid;
        this.slug = slug;
        this.remainingBytes = remainingBytes;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.processedCount = processedCount;
        this.totalCount = totalCount;
    }
}
