/*
 * A Runnable that only calls requestLayout on the HorizontalListView it holds, each time it runs.
 */
package com.ixvelia.alvavex.renderer;

final class HorizontalLayoutRunnable implements Runnable {
    final HorizontalListView view;

    HorizontalLayoutRunnable(HorizontalListView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.requestLayout();
    }
}
