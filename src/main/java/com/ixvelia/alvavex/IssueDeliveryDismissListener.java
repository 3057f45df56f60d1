/*
 * Click listener for the delivery-failed dialog's button. It holds the activity, and the
 * AlertDialog closes itself after the click.
 */
package com.ixvelia.alvavex;

import android.content.DialogInterface;

final class IssueDeliveryDismissListener implements DialogInterface.OnClickListener
{
    final AlvaVexBrand brand;

    IssueDeliveryDismissListener(AlvaVexBrand brand)
    {
        this.brand = brand;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
