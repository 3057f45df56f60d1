// Stand-in for an outside analytics SDK, for running this project without the SDK. It records
// what it is given (android.util.Log and the static list "calls") and sends nothing anywhere.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker
{
    private static final String TAG = "GoogleAnalyticsTracker";

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    /**
     * The calls, oldest first, e.g. "startNewSession(UA-00000000-1)", "a(/5/12)",
     * "a(Login, someone@example.com)", "b()" or "d()". getInstance() is not recorded. Tests may
     * clear it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    GoogleAnalyticsTracker()
    {
    }

    public static GoogleAnalyticsTracker getInstance()
    {
        return instance;
    }

    public final void startNewSession(String accountId, Context context)
    {
        // Only the account id is recorded and the context is ignored, whereas the real tracker
        // uses the context to start its session.
        record("startNewSession(" + accountId + ")");
    }

    /**
     * Tracks a page view.
     */
    public final void a(String page)
    {
        record("a(" + page + ")");
    }

    /**
     * Tracks a pair of values; the project passes an event name and an e-mail address.
     */
    public final void a(String first, String second)
    {
        record("a(" + first + ", " + second + ")");
    }

    /**
     * Sends what is queued; here only recorded.
     */
    public final void b()
    {
        record("b()");
    }

    /**
     * Stops the session.
     */
    public final void d()
    {
        record("d()");
    }

    private static void record(String call)
    {
        Log.d(TAG, call);
        calls.add(call);
    }
}
