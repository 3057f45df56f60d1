/*
 * Holds the ConfirmDialogClickListener that opened the confirmation. Because onClick is empty,
 * pressing cancel changes no state and only the dialog closes.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

/**
 * The cancel button of the reset confirmation that ConfirmDialogClickListener opens.
 */
final class ResetCancelClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogClickListener parent;

    ResetCancelClickListener(final ConfirmDialogClickListener parent) {
        this.parent = parent;
    }

    /**
     * Cancelling needs no work here; the AlertDialog dismisses itself once the button is pressed.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Unused.
    }
}
