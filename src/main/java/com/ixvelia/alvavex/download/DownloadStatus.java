package com.ixvelia.alvavex.download;

/**
 * An enumeration that defines the status of a download or import operation.
 */
public enum DownloadStatus {
    /**
     * Operation succeeded.
     *
     * @see DownloadManager
     */
    SUCCESS,

    /**
     * Operation error occurred.
     *
     * @see DownloadManager
     */
    ERROR,

    /**
     * Unsupported mib version.
     */
    ERROR_MIB_VERSION,

    /**
     * Download stopped.
     *
     * @see DownloadManager
     */
    STOP,

    /**
     * Download interrupted and resume possible.
     *
     * @see DownloadManager
     */
    RESUME,
}
