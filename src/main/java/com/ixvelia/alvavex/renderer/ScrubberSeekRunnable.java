/*
 * Deferred step of a thumbnail tap: when run, it asks the ElMorroViewController singleton to show
 * the position it captured.
 */
package com.ixvelia.alvavex.renderer;

final class ScrubberSeekRunnable implements Runnable {
    final ScrubberItemClickListener listener;
    final int position;

    ScrubberSeekRunnable(ScrubberItemClickListener listener, int position) {
        this.listener = listener;

        this.position = position;
    }

    @Override
    public final void run() {
        ElMorroViewController.getInstance().showIndex(this.position);
    }
}
