package com.ixvelia.alvavex.download;

/**
 * An enumeration that defines performed operation.
 */
public enum DownloadOperation {
    /**
     * Download data operation.
     */
    DOWNLOAD,

    /**
     * Import mib issue operation.
     */
    IMPORT,
}
