package com.ixvelia.alvavex.renderer;

/**
 * Lets the fragment's startup dialog be dismissed from a posted or delayed call.
 */
final class ContentFragmentRunnable implements Runnable {
    final ContentFragment fragment;

    ContentFragmentRunnable(ContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.dismissStartupDialog();
    }
}
