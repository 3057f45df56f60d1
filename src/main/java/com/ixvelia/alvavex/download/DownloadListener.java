package com.ixvelia.alvavex.download;

/**
 * Classes that want to receive download and import events can implement this interface and
 * register themselves as listener for the DownloadManager.
 *
 * @see DownloadManager
 */
public interface DownloadListener {

    /**
     * Called on each progress event of the download operation.
     *
     * @param totalBytes      The total number of bytes.
     * @param downloadedBytes The number of downloaded bytes.
     * @param percent         The whole percent downloaded.
     */
    void onDownloadProgress(long totalBytes, long downloadedBytes, long percent);

    /**
     * Called on each progress event of the import operation.
     *
     * @param processedCount The number of processed items.
     * @param totalCount     The total number of items.
     */
    void onImportProgress(long processedCount, long totalCount);

    /**
     * Called when the status of a download or import operation changes.
     *
     * @param status    The status of the operation.
     * @param operation The performed operation.
     * @param guid      The guid of the issue.
     * @param slug      The slug of the issue.
     * @param interrupt True if the operation did not complete.
     * @param source    The import source.
     */
    void onStatusChanged(DownloadStatus status, DownloadOperation operation, String guid, String slug, boolean interrupt, ImportSource source);
}
