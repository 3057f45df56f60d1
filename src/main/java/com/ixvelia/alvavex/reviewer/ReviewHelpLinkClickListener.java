/*
 * When clicked, reads the reviewHelpLink string resource, parses it into a Uri and opens it with
 * an ACTION_VIEW intent from the help dialog's activity, then dismisses that dialog. Because the
 * resources and activity are fetched at click time, the dialog must still be attached.
 */
package com.ixvelia.alvavex.reviewer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvelia.alvavex.UiStrings;

/**
 * Fires off an intent to open the help link and closes the dialog.
 */
final class ReviewHelpLinkClickListener implements View.OnClickListener {

	final ReviewHelpDialog dialog;
	
	/**
	 * Constructor.
	 * @param dialog - the dialog that holds the link.
	 */
	ReviewHelpLinkClickListener(final ReviewHelpDialog dialog) {
		
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View view) {
		
		String uriString = dialog.getResources().getString(
				UiStrings.reviewHelpLink);
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		dialog.getActivity().startActivity(intent);
		dialog.dismiss();
	}
}
