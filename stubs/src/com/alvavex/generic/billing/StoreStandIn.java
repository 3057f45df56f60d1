// Stand-in for the app store and its billing library, for running this project without them. It
// answers unpaid: nothing is purchased, and a purchase it starts never completes by itself. Only a
// test's own call to reportPurchased reports an order as purchased; that runs the project's
// ServicePlusEntitlementTask against the publisher's service as the billing library would.
package com.alvavex.generic.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvelia.alvavex.store.StoreCallback;
import com.ixvelia.alvavex.store.StoreManager;
import com.ixvelia.alvavex.store.StoreType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreStandIn implements StoreManager
{
    private final Set<StoreCallback> listeners = new HashSet<StoreCallback>();
    /** Purchases started and not finished: sku to developer payload. */
    private final Map<String, String> pending = new HashMap<String, String>();
    /** Skus whose purchase the service accepted. */
    private final Set<String> purchased = new HashSet<String>();
    private boolean ready;

    public void initialize(Activity activity, String developerPayload, String iapTrackingCallback)
    {
    }

    public boolean setup(final StoreCallback callback)
    {
        ready = true;
        if (callback != null)
        {
            // As a billing service does, the setup reports back later, on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                    callback.onSetupComplete();
                }
            });
        }
        return true;
    }

    public void dispose()
    {
        listeners.clear();
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * The store has no orders of its own to restore.
     */
    public boolean refresh(StoreCallback callback)
    {
        return true;
    }

    public boolean purchase(Activity activity, String sku, String developerPayload)
    {
        pending.put(sku, developerPayload);
        return true;
    }

    public boolean isPurchased(String sku)
    {
        return purchased.contains(sku);
    }

    public void addListener(StoreCallback callback)
    {
        listeners.add(callback);
    }

    public void removeListener(StoreCallback callback)
    {
        listeners.remove(callback);
    }

    public StoreType getStoreType()
    {
        return StoreType.GOOGLE_PLAY;
    }

    public boolean isSupported()
    {
        return true;
    }

    public String getName()
    {
        return "Android";
    }

    /**
     * For tests only: the store reports the started purchase of sku as purchased, with the
     * developer payload it was started with. The signed data goes to the service for entitlement.
     */
    public void reportPurchased(Context context, String sku) throws JSONException
    {
        JSONObject order = new JSONObject();
        order.put("productId", sku);
        order.put("developerPayload", pending.get(sku));
        order.put("purchaseState", 0);
        JSONObject signedData = new JSONObject();
        signedData.put("orders", new JSONArray().put(order));
        new ServicePlusEntitlementTask().execute(context, signedData.toString(), "stand-in-signature");
    }

    /**
     * The billing library's hook: the service accepted the signed data, or did not.
     */
    public void onPurchaseVerified(String signedData, boolean serverAccepted) throws JSONException
    {
        JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++)
        {
            String sku = orders.getJSONObject(i).getString("productId");
            pending.remove(sku);
            if (serverAccepted)
            {
                purchased.add(sku);
            }
        }
        for (StoreCallback listener : new HashSet<StoreCallback>(listeners))
        {
            listener.onPurchaseResult(serverAccepted ? 1 : 0);
        }
    }
}
