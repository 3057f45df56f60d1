/*
 * Button listener for a downloader-busy alert. It stores its ElMorroViewController, and because
 * onClick is empty the alert simply closes.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;

final class DownloaderBusyOkListener
	implements DialogInterface.OnClickListener
{

	DownloaderBusyOkListener(ElMorroViewController issuecontroller)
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
