/*
 * On each Wi-Fi signal-strength broadcast, resumes downloads if a network is active and the
 * download manager exists and is not stopped.
 */
package com.ixvelia.alvavex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvelia.alvavex.download.DownloadManager;

final class WifiRssiReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context ctx, Intent intent) 
    {
        if (AppUtils.isNetworkActive(ctx)) {
            // isInitialized is checked first so getInstance is called only after the manager has
            // been set up.
            if (DownloadManager.isInitialized()&&!DownloadManager.getInstance().isStopped()) {
            	DownloadManager.getInstance().resumeIfNeeded();
            }
        }
    }
}
