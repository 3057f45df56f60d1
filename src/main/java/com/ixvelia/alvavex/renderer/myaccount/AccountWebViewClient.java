package com.ixvelia.alvavex.renderer.myaccount;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.service.Account;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.util.AppUtils;

final class AccountWebViewClient extends WebViewClient {
    final MyAccountDialog dialog;
    final WebView webView;

    AccountWebViewClient(MyAccountDialog dialog, WebView webView) {
        super();
        this.dialog = dialog;
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Login and logout reload the account page themselves; close only hands over to the
        // dialog.
        if (url.startsWith("alvavex://myaccountview/login/")) {
            // Intercept the logged in url

            // Extract session token.
            String[] parts = url.split("/");
            String sessionToken = parts[parts.length - 1];

            // Set the base uri.
            Account account = AppSettings.getInstance().getAccount();
            String baseUrl = account.getAccountViewUrl();

            // Append session information.
            if (baseUrl != null && baseUrl.contains("?")) {
                baseUrl += "&";
            } else {
                baseUrl += "?";
            }
            baseUrl += "session_token=";

            if (sessionToken != null) {
                baseUrl += sessionToken;
            } else {
                baseUrl += "";
            }

            // The reload is built like MyAccountDialog's URL but never adds initial_launch.
            String hardwareIDAsString = AppUtils.getDeviceId(dialog.getActivity());

            baseUrl += "&hardware_id=";
            baseUrl += hardwareIDAsString;

            // Reload the url (resets the webView)
            webView.loadUrl(baseUrl);

            // Persist the session token.
            AppSettings.getInstance().setSessionToken(sessionToken);

            ElMorroViewController.getInstance();

            // Returning true keeps the WebView from trying to load the alvavex: URL itself.
            return true;
        } else if (url.startsWith("alvavex://myaccountview/logout")) {
            // Reset the initial launch flag and the login credentials.
            AppSettings.getInstance().clearInitialLaunch();
            // Cleared before the URL below is built, so the reload reads the cleared value, not
            // the old token.
            AppSettings.getInstance().clearSessionToken();

            // Set the base uri
            String baseUrl = AppSettings.getInstance().getAccount().getAccountViewUrl();

            // Append basic session information.
            if (baseUrl != null && baseUrl.contains("?")) {
                baseUrl += "&";
            } else {
                baseUrl += "?";
            }
            baseUrl += "session_token=";

            if (AppSettings.getInstance().getSessionToken() != null) {
                baseUrl += AppSettings.getInstance().getSessionToken();
            } else {
                baseUrl += "";
            }

            String hardwareIDAsString = AppUtils.getDeviceId(dialog.getActivity());

            baseUrl += "&hardware_id=";
            baseUrl += hardwareIDAsString;

            // Reload the url (resets the webView)
            webView.loadUrl(baseUrl);

            return true;
        } else if (url.startsWith("alvavex://myaccountview/close")) {
            // Reset the initial launch flag.
            AppSettings.getInstance().clearInitialLaunch();

            // Close
            dialog.dismiss();

            // Same for close; any other URL returns false and loads normally.
            return true;
        }
        // We do not recognize the url, so we let the page load
        return false;
    }

}
