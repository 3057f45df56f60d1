/*
 * Keeps the controller it is given and leaves every press to the dialog's own dismissal. Any work
 * on OK would have to go into onClick.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

/**
 * The OK button of the alert telling that the issue asked for is already downloading.
 */
final class AlreadyDownloadingOkListener
	implements DialogInterface.OnClickListener
{

	AlreadyDownloadingOkListener(ElMorroViewController issuecontroller)
    {
        controller = issuecontroller;
    }

	/**
	 * No action is taken for any button of this dialog.
	 */
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

	final ElMorroViewController controller;
}
