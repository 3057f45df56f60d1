/*
 * Turns a page's request to show a custom view into a hand-off. The dialog is dismissed, its web
 * view is destroyed, and the URL the dialog loaded is opened with an ACTION_VIEW intent so another
 * app can show it.
 */
package com.ixvelia.alvavex.renderer.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * When the page wants to show a custom view, closes the dialog and fires an
 * intent that opens the URL in another app.
 *
 */
final class WebViewChromeClient extends WebChromeClient {
	
	final WebViewDialog dialog;
	
	WebViewChromeClient(WebViewDialog dialog) {
		
		this.dialog = dialog;
	}
	
	@Override
	public final void onShowCustomView(
			final View view, final CustomViewCallback callback) {
		
		super.onShowCustomView(view, callback);
		// Close the dialog
		dialog.dismiss();
		// Destroy the web view
		dialog.webView.destroy();
		// Open the URL in another app
		Uri uri = Uri.parse(dialog.url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		dialog.startActivity(intent);
	}
}
