package com.ixvelia.alvavex.renderer;

/**
 * Notified after the reader moves to a different page, for example by PageSelectRunnable.
 */
public interface ReaderStateListener {
    /**
     * Called when the reader selects a new page.
     */
    void onPageSelected();
}
