/*
 * Handles the buttons of a dialog that offers to open a url. The positive button hands the url to
 * the system through an ACTION_VIEW intent. When finishAfter is set, it also shows the current
 * slide again and reports a failed load.
 */
package com.ixvelia.alvavex.renderer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final ElMorroViewController host;
    final String url;
    final boolean finishAfter;

    OpenUrlClickListener(ElMorroViewController host, String url, boolean finishAfter) {
        this.host = host;

        this.url = url;
        this.finishAfter = finishAfter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Any other button does nothing.
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Hand the url to the system
                host.activity.startActivity(intent);
                // finishAfter is fixed at construction, so a given listener instance either always
                // or never runs these two steps.
                if (finishAfter) {
                    host.showSlide(host.currentIndex, true);
                    ElMorroViewController.notifyLoadFailed();
                }
                break;
            default:
                break;
        }
    }
}
