/*
 * Holds its fragment until it runs, and each run repeats the dismissal call, so posting it twice
 * dismisses twice.
 */
package com.ixvelia.alvavex.renderer;

/**
 * Lets the fragment's startup dialog be dismissed from a posted or delayed call.
 */
final class DismissStartupDialogRunnable implements Runnable {
    final ContentFragment fragment;

    DismissStartupDialogRunnable(ContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.dismissStartupDialog();
    }
}
