// Stand-in for an outside analytics SDK, for running this project without the SDK. It is the same
// tracker under another name: its calls are recorded with GoogleAnalyticsTracker's.
package com.google.android.apps.analytics;

import android.app.Activity;

public final class i extends GoogleAnalyticsTracker
{
    private static final i instance = new i();

    /**
     * Returns the one tracker.
     */
    public static i a()
    {
        return instance;
    }

    /**
     * Starts a session.
     */
    public final void a(String accountId, Activity activity)
    {
        startNewSession(accountId, activity);
    }
}
