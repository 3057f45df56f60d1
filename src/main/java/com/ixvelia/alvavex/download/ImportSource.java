package com.ixvelia.alvavex.download;

/**
 * <p>Defines mib importing source.</p>
 *
 * @see DownloadManager
 */
public enum ImportSource {
    /**
     * Issue importing after downloading.
     *
     * @see DownloadManager
     */
    DOWNLOAD,

    /**
     * Asset issue importing.
     *
     * @see DownloadManager
     */
    ASSET,

    /**
     * Review issue importing from a file or content URI.
     *
     * @see DownloadManager
     */
    REVIEW
}
