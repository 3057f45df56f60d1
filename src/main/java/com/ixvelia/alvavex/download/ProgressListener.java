/*
 * Callback that MibImporter passes to archive extraction to report progress against a total entry
 * count.
 */
package com.ixvelia.alvavex.download;

public interface ProgressListener {
    void onProgress(int progress, int totalEntries);
}
