package com.ixvelia.alvavex.renderer.myaccount;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.StyleIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.service.Account;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.util.AppUtils;

/**
 * This class is responsible of displaying the "My Account" popover. It contains a close button and a WebView.
 *
 */
public class MyAccountDialog extends DialogFragment {

    WebView webView = null;

    public static MyAccountDialog newInstance() {
        return new MyAccountDialog();
    }

    /**
     * Builds the account page URL from the account URL plus query parameters, e.g. "acct?x=1"
     * becomes "acct?x=1&session_token=T&hardware_id=D", ending "&initial_launch=1" on first
     * launch.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.myAccount, container, false);

        // Link the "pop over" with a listener, so that the pop over
        // is closed if the button is pressed.
        
        ImageButton closeButton = (ImageButton) view.findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(new CloseClickListener(this));

        webView = (WebView) view.findViewById(ViewIds.accountWebView);
        Account account = AppSettings.getInstance().getAccount();

        //	we load the account web page into the webview
        String baseUrl = account.getAccountViewUrl();

        // Adds to an existing query with "&", otherwise starts one with "?".
        if (baseUrl != null && baseUrl.contains("?")) {
            baseUrl += "&";
        } else {
            baseUrl += "?";
        }


        baseUrl += "session_token=";

        // Without a stored token the parameter is still sent, just empty:
        // "session_token=&hardware_id=D".
        if (AppSettings.getInstance().getSessionToken() != null) {
            baseUrl += AppSettings.getInstance().getSessionToken();
        } else {
            baseUrl += "";
        }

        String hardwareIDAsString = AppUtils.getDeviceId(getActivity());

        baseUrl += "&hardware_id=";
        baseUrl += hardwareIDAsString;

        final boolean isInitialLaunch = AppSettings.getInstance().isInitialLaunch();

        // The flag is cleared after loadUrl below, so later openings omit initial_launch once it
        // is cleared.
        if (isInitialLaunch) {
            // If it is the initial launch, it should be put into the URL
            baseUrl += "&initial_launch=";
            baseUrl += "1";
        }

        // Size the web view as given by the account settings
        webView.getLayoutParams().width = account.getAccountViewWidth();
        webView.getLayoutParams().height = account.getAccountViewHeight();

        webView.setWebViewClient(new AccountWebViewClient(this, webView) );

        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient());
      
        // Enable scripting.
        WebSettings settings = webView.getSettings();
        // Scripting is switched on before loadUrl so it applies to the first page.
        settings.setJavaScriptEnabled(true);
        
        webView.loadUrl(baseUrl);

        // Reset initial launch flag
        AppSettings.getInstance().clearInitialLaunch();

        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setStyle(STYLE_NORMAL, StyleIds.dialog);
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
    	// A touch outside or the back key cancels the dialog.
    	dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        
    	return dialog;
    }
}
