/*
 * Carries a page number and an index into a deferred run. That run selects the page on the
 * vertical pager, snaps the issue view to the index without delay, shows that slide, and only then
 * tells the listener.
 */
package com.ixvelia.alvavex.renderer;

final class PageSelectRunnable implements Runnable {
    final ElMorroViewController host;
    final VerticalViewController pager;
    final int page;
    final int index;
    final ReaderStateListener listener;

    PageSelectRunnable(ElMorroViewController host, VerticalViewController pager, int page, int index, ReaderStateListener listener) {
        this.host = host;

        this.pager = pager;
        this.page = page;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public final void run() {
        pager.onPageSelected(page);
        pager.onPageScrolled(page);
        host.issueView.snapToPageNoDelay(index);
        host.showSlide(index, true);
        listener.onPageSelected();
    }
}
