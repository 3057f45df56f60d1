/*
 * Button listener for the about dialog. It stores the ElMorroViewController passed at construction
 * and reacts to no button, so the dialog's own dismissal is all that happens.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

/**
 * Noop-listener.
 */
final class AboutOkListener implements DialogInterface.OnClickListener {

    final ElMorroViewController host;

    AboutOkListener(final ElMorroViewController host) {
        this.host = host;
    }

    /**
     * Takes no action for any button; the AlertDialog still dismisses itself after the click.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Unused.
    }
}
