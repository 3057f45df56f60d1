/*
 * Handles a click in the confirmation dialog: a negative button only dismisses it, and any other
 * button opens the system settings page for an app package and then shows a long toast.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.util.AppUtils;

final class ResetDataClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogClickListener parent;

    ResetDataClickListener(final ConfirmDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (DialogInterface.BUTTON_NEGATIVE == which) {
            dialog.dismiss();
            return;
        }

        // The package name comes from the activity's own ApplicationInfo, so the settings page
        // opened is this app's.
        AppUtils.openAppSettings(this.parent.host.getActivity(), this.parent.host.getActivity().getApplicationInfo().packageName);

        Toast.makeText(this.parent.host.getActivity(),
                this.parent.host.getActivity().getString(StringIds.confirmDone), Toast.LENGTH_LONG).show();
    }
}
