package com.ixvelia.alvavex.renderer;

/**
 * Used to listen for scroll events inside a long scrolling view.
 */
public interface ScrollListener {

    /**
     * Called whenever a scroll event happens
     */
    void onScrolled();
}
