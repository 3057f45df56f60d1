/*
 * Runnable that, when run, animates the host's drawer closed; host.drawer must be set by then.
 */
package com.ixvelia.alvavex.renderer;

final class DrawerCloseRunnable implements Runnable {
    final ElMorroViewController host;

    DrawerCloseRunnable(final ElMorroViewController host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.drawer.animateClose();
    }
}
