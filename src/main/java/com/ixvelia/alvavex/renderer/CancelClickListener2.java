package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

/**
 * CancelClickListener.
 */
final class CancelClickListener2 implements DialogInterface.OnClickListener {

    final ConfirmDialogClickListener parent;

    CancelClickListener2(final ConfirmDialogClickListener parent) {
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
