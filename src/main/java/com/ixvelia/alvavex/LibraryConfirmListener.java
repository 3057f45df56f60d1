/*
 * Handles both buttons of the open-issue dialog shown after an archival operation succeeds. The
 * positive button closes the drawer, opens the downloaded package's issue, and pops the top
 * back-stack entry, such as a library or store overlay. The negative button just lets the dialog
 * close.
 */
package com.ixvelia.alvavex;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

final class LibraryConfirmListener implements DialogInterface.OnClickListener
{
    final AlvaVexBrand brand;

    final String packageName;

    final FragmentManager fragmentManager;

    LibraryConfirmListener(AlvaVexBrand brand, String packageName, FragmentManager fragmentManager)
    {
        this.brand = brand;
        this.packageName = packageName;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // BUTTON1 and BUTTON2 are the older names for the positive and negative buttons, matching
        // setPositiveButton and setNegativeButton in AlvaVexBrand.
        switch (i)
        {
        case DialogInterface.BUTTON1:
            ElMorroViewController.getInstance().closeDrawer();
            ElMorroViewController.getInstance().openIssue(packageName);
            fragmentManager.popBackStack();
            break;

        case DialogInterface.BUTTON2:
            break;
        }
    }
}
