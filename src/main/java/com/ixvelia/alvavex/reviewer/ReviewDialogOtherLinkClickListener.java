/*
 * Reads the reviewDialogOtherLink string resource when clicked, opens it with an ACTION_VIEW
 * intent started from the dialog's activity, and then dismisses the dialog. The dialog must still
 * be attached at that point.
 */
package com.ixvelia.alvavex.reviewer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvelia.alvavex.UiStrings;

/**
 * Fires off an intent to open the other review dialog link and closes the
 * dialog.
 */
final class ReviewDialogOtherLinkClickListener implements View.OnClickListener {

	final ReviewDialog dialog;
	
	/**
	 * Constructor.
	 * @param dialog - the dialog that holds the link.
	 */
	ReviewDialogOtherLinkClickListener(final ReviewDialog dialog) {
		
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View view) {
		
		String uriString = dialog.getResources().getString(
				UiStrings.reviewDialogOtherLink);
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		dialog.getActivity().startActivity(intent);
		dialog.dismiss();
	}
}
