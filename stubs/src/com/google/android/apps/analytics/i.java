// Stand-in for an outside analytics SDK, for running this project without the SDK. It records
// what it is given (android.util.Log and the static list "calls") and sends nothing anywhere.
package com.google.android.apps.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class i
{
    private static final String TAG = "AnalyticsTracker";

    private static final i instance = new i();

    /**
     * The last 20 calls, oldest first: "a(UA-XXXXXXXX-X)" for a session start and "d()" for a
     * stop. a() is not recorded. Tests may clear it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private i()
    {
    }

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
        record("a(" + accountId + ")");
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
        synchronized (calls)
        {
            calls.add(call);
            if (calls.size() > 20)
            {
                calls.remove(0);
            }
        }
    }
}
