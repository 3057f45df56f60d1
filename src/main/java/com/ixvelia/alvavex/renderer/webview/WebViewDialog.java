/*
 * Pop-over that loads one URL into a WebView built in onCreateView and destroys that view when the
 * dialog is released. The url and webView fields are package-visible because WebViewChromeClient
 * reads both when it ends the dialog.
 */
package com.ixvelia.alvavex.renderer.webview;

import android.os.Bundle;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvelia.alvavex.renderer.PopOverDialog;

/**
 * Show a dialog with a Web View.
 *
 */
public class WebViewDialog extends PopOverDialog {
	
	/**
	 * Set once by the constructor and read at load time and by the chrome client.
	 */
	String url = null;
	WebView webView;
	
	private WebViewDialog(Context context, final String url) {
		
		super(context);
		this.url = url;
	}
	
	/**
	 * Creates the dialog.
	 * @param context - the application context.
	 * @param webViewUrl - the URL that should be displayed.
	 * @return the fully configured dialog, ready to be
	 * shown.
	 */
	public static WebViewDialog create(Context context, final String webViewUrl) {
		
		return new WebViewDialog(context, webViewUrl);
	}
	
	/**
	 * The overridden method.
	 * @param inflater - a layout inflater.
	 * @param container - the parent view group.
	 * @return what will be displayed.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		
		// A new WebView is built from appContext, not the inflater's context, each time the view
		// is created, and it replaces the field.
		webView = new WebView(appContext);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebViewChromeClient(this));
		WebSettings webSettings = webView.getSettings();
		// These settings are applied before loadUrl, so the first page load already runs with
		// them.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webView.loadUrl(url);
		
		return inflateWithContent(inflater, container, webView);
	}

	/**
	 * The overridden method. Destroys the web view before releasing the
	 * dialog.
	 */
	@Override
	public final void release() {
		
		// webView is only assigned in onCreateView, so release expects the view to have been
		// created first.
		webView.destroy();
		super.release();
	}
	
}
