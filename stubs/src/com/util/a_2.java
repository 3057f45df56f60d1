// Stand-in for an outside page and link tracking SDK, for running this project without the SDK.
// It records what it is given (android.util.Log and the static list "calls") and sends nothing
// anywhere.
package com.util;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class a_2
{
    private static final String TAG = "PageTracker";

    /**
     * The calls of all instances, oldest first: "a_2()" for a new tracker,
     * "n() ah=12, au=5" for a page view and "a(http://x, web, http://x) aF=12" for a link. Tests
     * may clear it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** The tracking server. */
    public String O;

    /** The tracking key. */
    public String w;

    /** The page (article) sent by n(). */
    public String ah;

    /** The issue sent by n(). */
    public String au;

    /** Extra value sent with a link by a(String, String, String). */
    public String aF;

    public boolean y;

    public boolean Q;

    /** A timeout in milliseconds. */
    public int z;

    public a_2(Application application)
    {
        record("a_2()");
    }

    /**
     * Tracks a page view of ah and au.
     */
    public final void n()
    {
        record("n() ah=" + ah + ", au=" + au);
    }

    /**
     * Tracks a link of the given type ("internal", "media" or "web"), with aF.
     */
    public final void a(String url, String type, String name)
    {
        record("a(" + url + ", " + type + ", " + name + ") aF=" + aF);
    }

    private static void record(String call)
    {
        Log.d(TAG, call);
        calls.add(call);
    }
}
