/*
 * Button listener for an offline-download alert. It keeps its controller and does nothing on
 * click, so the alert just closes.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

final class OfflineDownloadOkListener
	implements DialogInterface.OnClickListener
{

	OfflineDownloadOkListener(ElMorroViewController issuecontroller)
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
