/*
 * Shows the current page's slide only once the issue view rests exactly on that page; for example,
 * page 2 at width 800 needs currentScrollX 1600.
 */
package com.ixvelia.alvavex.renderer;

final class IssueScrollRunnable implements Runnable {
    final IssueView view;

    IssueScrollRunnable(IssueView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (view.currentScrollX == view.currentPage * view.getWidth()) {
            ElMorroViewController.getInstance().showSlide(view.currentPage, false);
        }
    }
}
