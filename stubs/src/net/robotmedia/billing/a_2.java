// Stand-in for an outside billing SDK, for running this project without the SDK. It records
// what it is given (android.util.Log and the static list "calls") and hands the outcome to the
// store stand-in.
package net.robotmedia.billing;

import android.content.Context;
import android.util.Log;

import com.alvavex.generic.billing.StoreStandIn;
import com.ixvelia.alvavex.store.StoreRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public final class a_2
{
    private static final String TAG = "BillingHook";

    /**
     * The calls, oldest first, e.g. "a({\"orders\":[]}, true)". Tests may clear it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private a_2()
    {
    }

    /**
     * Finishes processing the signed purchase data once the server has accepted it or not.
     */
    public static void a(Context context, String signedData, boolean serverAccepted)
    {
        record("a(" + signedData + ", " + serverAccepted + ")");
        if (StoreRegistry.getManager() instanceof StoreStandIn)
        {
            try
            {
                ((StoreStandIn) StoreRegistry.getManager()).onPurchaseVerified(signedData, serverAccepted);
            }
            catch (JSONException e)
            {
                Log.w(TAG, e);
            }
        }
    }

    private static void record(String call)
    {
        Log.d(TAG, call);
        calls.add(call);
    }
}
