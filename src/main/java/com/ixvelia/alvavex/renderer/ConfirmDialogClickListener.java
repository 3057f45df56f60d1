/*
 * Builds and shows a second confirmation dialog when a button of another dialog is clicked, taking
 * its title, message and button labels from the host's activity. Its positive button goes to
 * ResetDataClickListener and its negative one to ResetCancelClickListener.
 */
package com.ixvelia.alvavex.renderer;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvelia.alvavex.DrawableIds;
import com.ixvelia.alvavex.StringIds;

/**
 * Shows a confirmation dialog when clicked.
 */
final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final ElMorroViewController host;

    ConfirmDialogClickListener(final ElMorroViewController host) {
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        builder.setTitle(host.getActivity().getString(StringIds.confirmTitle));
        builder.setIcon(DrawableIds.dialogIcon);
        builder.setMessage(host.getActivity().getString(StringIds.confirmMessage));
        // Both button listeners get this listener rather than host, so they reach the host and its
        // activity through parent.host.
        builder.setPositiveButton(host.getActivity().getString(StringIds.confirmPositive), new ResetDataClickListener(this));
        builder.setNegativeButton(host.getActivity().getString(StringIds.confirmNegative), new ResetCancelClickListener(this));
        builder.show();
    }
}
