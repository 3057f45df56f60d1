package com.ixvelia.alvavex.download;

/**
 * <p>An enumeration result status of the import operation.</p>
 *
 * @see MibImporter
 */
enum ImportStatus {
    /**
     * Import succeeded.
     */
    OK,

    /**
     * Import failed.
     */
    ERROR,

    /**
     * Unsupported issue mib version.
     */
    ERROR_MIB_VERSION,
}
