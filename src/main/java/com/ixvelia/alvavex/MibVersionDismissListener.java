/*
 * Click listener for the MIB version dialog's button. It holds the activity, and the AlertDialog
 * closes itself after the click.
 */
package com.ixvelia.alvavex;

import android.content.DialogInterface;

final class MibVersionDismissListener implements DialogInterface.OnClickListener
{
    final AlvaVexBrand brand;

    MibVersionDismissListener(AlvaVexBrand brand)
    {
        this.brand = brand;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
