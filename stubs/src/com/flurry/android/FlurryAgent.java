// Stand-in for an outside analytics SDK, for running this project without the SDK. It records
// what it is given (android.util.Log and the static list "calls") and sends nothing anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    /**
     * The calls, oldest first, e.g. "onStartSession(KEY)", "onEndSession()" or
     * "a(Article Viewed, {article=12, issue=5})" (attributes sorted by name). Tests may clear it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent()
    {
    }

    public static void onStartSession(Context context, String key)
    {
        // The context is ignored here, and only the key is recorded; the real agent uses the
        // context to start the session it reports.
        record("onStartSession(" + key + ")");
    }

    public static void onEndSession(Context context)
    {
        record("onEndSession()");
    }

    /**
     * Logs an event with its parameters, which may be null.
     */
    public static void a(String eventName, Map<String, String> parameters)
    {
        record("a(" + eventName + ", " + (parameters != null ? new TreeMap<String, String>(parameters) : null) + ")");
    }

    private static void record(String call)
    {
        Log.d(TAG, call);
        calls.add(call);
    }
}
