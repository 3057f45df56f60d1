package com.ixvelia.alvavex.renderer;

/**
 * Receives issue loading progress: the start, readiness with the issue id, or cancellation or
 * failure.
 */
public interface ReaderCallback {
    /**
     * This is called when loading the issue starts.
     */
    void onLoadStarted();

    /**
     * This is called when the reader is loaded
     *  @param issueId The name of the issue
     * @param success false if the issue could not be opened
     */
    void onIssueReady(String issueId, boolean success);


    /**
     * This is called the issue loading have been cancelled or failed.
     */
    void onLoadFailed();
}
