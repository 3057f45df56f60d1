/*
 * Dialog click listener whose onClick ignores both the dialog and the button that was clicked.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

/**
 * Noop-listener.
 */
final class DismissNoopListener implements DialogInterface.OnClickListener {

    /**
     * Host.
     */
    final ElMorroViewController host;

    DismissNoopListener(final ElMorroViewController host) {
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Unused.
    }
}
