/*
 * Keeps everything the restore needs in final fields, so it can be created now and run later. The
 * same index selects the issue view's page and the slide shown, so it must be a valid page index.
 */
package com.ixvelia.alvavex.renderer;

/**
 * Restores a vertical saved with its tower showing, at the tower's top; PageSelectRunnable
 * restores one saved on a deck page.
 */
final class TowerSelectRunnable implements Runnable {
    final ElMorroViewController host;
    final VerticalViewController controller;
    final int index;
    final ReaderStateListener callback;

    TowerSelectRunnable(final ElMorroViewController host, final VerticalViewController controller,
            final int index, final ReaderStateListener callback) {
        this.host = host;
        this.controller = controller;
        this.index = index;
        this.callback = callback;
    }

    /**
     * Order matters: the vertical is reset to its top and made current before its slide is shown,
     * and the callback comes last.
     */
    @Override
    public final void run() {
        this.controller.scrollToOffset(0);
        this.host.issueView.snapToPageNoDelay(this.index);
        // Show
        this.host.showSlide(this.index, true);

        // callback must be non-null, since run calls it without a check.
        this.callback.onPageSelected();
    }
}
