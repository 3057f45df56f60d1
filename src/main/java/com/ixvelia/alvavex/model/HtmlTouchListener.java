/*
 * Routes each touch on an HTML slide's WebView first through the slide's gesture detector.
 * Otherwise the WebView handles the touch, and its ancestors are told not to intercept whenever
 * the slide's needsScroll flag is set.
 */
package com.ixvelia.alvavex.model;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener for the web view of an HTML slide */
final class HtmlTouchListener implements View.OnTouchListener {
    final HtmlSlide html;

    HtmlTouchListener(HtmlSlide html){
        this.html = html;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
// react to the gestures within the HTML space
        if (html.gestureDetector.onTouchEvent(motionEvent)) {
            // Touches the detector consumes never reach the WebView's own handler.
            return true;
        } else {
            // keep the parent from intercepting touches when the content needs scrolling
            html.webView.requestDisallowInterceptTouchEvent(html.needsScroll);
            return view.onTouchEvent(motionEvent);
        }
    }
}
