package com.ixvelia.alvavex.renderer;

final class PageSelectRunnable2 implements Runnable {
    final ElMorroViewController host;
    final VerticalViewController page;
    final int pageIndex;
    final ReaderStateListener callback;

    PageSelectRunnable2(final ElMorroViewController host, final VerticalViewController page,
            final int pageIndex, final ReaderStateListener callback) {
        this.host = host;
        this.page = page;
        this.pageIndex = pageIndex;
        this.callback = callback;
    }

    /**
     * Order matters: the vertical is reset to its top and made current before its slide is shown,
     * and the callback comes last.
     */
    @Override
    public final void run() {
        this.page.scrollToOffset(0);
        this.host.issueView.snapToPageNoDelay(this.pageIndex);
        // Show
        this.host.showSlide(this.pageIndex, true);

        this.callback.onPageSelected();
    }
}
