/*
 * Intercepts every navigation in an HTML slide's WebView: URLs starting with openwindow that
 * contain http are opened by an outside viewer activity, and all other URLs are loaded into the
 * same WebView.
 */
package com.ixvelia.alvavex.model;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

/** Used to customize the behavior of an HTML view */
final class HtmlWebViewClient extends WebViewClient {
    final HtmlSlide html;

    HtmlWebViewClient(HtmlSlide html) {
        this.html = html;
    }

    /**
     * Returning true in both branches stops the WebView's own default navigation, so the else
     * branch has to load the URL explicitly.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // if the URL to load starts with openwindow and holds a web URL, we create a regular
        // intent with ACTION_VIEW to fire up the web browser on the device
        String prefix = "openwindow";
        // The target is everything from the first http onward, so whatever sits between the
        // openwindow prefix and http is dropped.
        if (url.startsWith(prefix) && url.contains("http")) {
            // get the actual URL which follows
            String actualURL = url.substring(url.indexOf("http"));

            // open up an intent based on that URL
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(actualURL));
            ElMorroViewController.getInstance().getActivity().startActivity(intent);
        }
        // load normally
        else {
            webView.loadUrl(url);
        }

        // handle the URL regardless
        return true;
    }
}
