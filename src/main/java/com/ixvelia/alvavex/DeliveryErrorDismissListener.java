/*
 * Click listener for the delivery-error dialog's button. It holds the activity, and the
 * AlertDialog closes itself after the click.
 */
package com.ixvelia.alvavex;

import android.content.DialogInterface;

final class DeliveryErrorDismissListener implements DialogInterface.OnClickListener
{
    final AlvaVexBrand brand;

    DeliveryErrorDismissListener(AlvaVexBrand brand)
    {
        this.brand = brand;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
