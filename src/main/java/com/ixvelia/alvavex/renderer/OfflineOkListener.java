/*
 * Button listener for an offline alert. It stores its controller and performs no work on any
 * button press.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

final class OfflineOkListener implements DialogInterface.OnClickListener {
    final ElMorroViewController host;

    OfflineOkListener(final ElMorroViewController host) {
        this.host = host;
    }

    /**
     * Does nothing for any button; closing is left to the dialog itself.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Unused.
    }
}
