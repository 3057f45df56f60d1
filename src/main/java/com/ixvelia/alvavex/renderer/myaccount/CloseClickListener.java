package com.ixvelia.alvavex.renderer.myaccount;

import android.view.View;

/**
 * Used on the close button of the dialog.
 */
final class CloseClickListener implements View.OnClickListener {
    final MyAccountDialog dialog;

    CloseClickListener(MyAccountDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Clicks on the close button are forwarded to the dialog; v is not read.
     */
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
