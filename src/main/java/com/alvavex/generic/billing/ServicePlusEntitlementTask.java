/*
 * Sends a purchase receipt to the entitlement server and reports whether it was accepted.
 * doInBackground parses the signed data as JSON and walks its orders array. For each order not
 * handled as cancelled or refunded, it POSTs to an issue-specific path keyed by the developer
 * payload, sending the whole signed data, the signature and the session token form-encoded. A
 * missing slug, a response other than 200/201, or a caught exception ends the run with false;
 * otherwise the run yields true. onPostExecute then hands that outcome, with the context and
 * signed data stored as fields during doInBackground, to a_2.a on the main thread.
 */
package com.alvavex.generic.billing;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.util.Logger;
import com.alvavex.generic.R;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import net.robotmedia.billing.a.d;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the signed purchase orders to the Service Plus entitlement endpoint, one request per purchased issue.
 */
public final class ServicePlusEntitlementTask extends AsyncTask<Object, Void, Boolean>
{
    /**
     * Read again from the string resource at the start of each run.
     */
    private static String serviceUrl;
    /**
     * Set by doInBackground and read again by onPostExecute, which runs after it.
     */
    private Context context;
    private String signedData;
    private String signature;

    @Override
    protected final Boolean doInBackground(Object ... params)
    {
        // Callers must pass the context, the signed data and the signature in this order; a wrong
        // type throws ClassCastException and fewer than three arguments throw
        // ArrayIndexOutOfBoundsException, and none of the catches below handle either.
        context = (Context) params[0];
        signedData = (String) params[1];
        signature = (String) params[2];
        serviceUrl = context.getResources().getString(R.string.service_plus_url);
        HttpURLConnection connection = null;
        PrintWriter out = null;
        boolean result;
        try
        {
            JSONObject root = new JSONObject(signedData);
            JSONArray orders = root.optJSONArray("orders");
            // A missing orders array gives zero iterations, so the task then reports success
            // without sending any request.
            int n = (orders != null) ? orders.length() : 0;
            for (int i = 0; i < n; i++)
            {
                JSONObject orderObject = orders.getJSONObject(i);
                String productId = orderObject.getString("productId");
                // With a null fallback, optString returns null when the key is absent, and the
                // test-item lookup below relies on that.
                String developerPayload = orderObject.optString("developerPayload", null);
                int purchaseState = orderObject.getInt("purchaseState");
                // Cancelled and refunded orders are only logged and do not fail the run; every
                // other value is handled as a purchase.
                switch (d.a(purchaseState))
                {
                case CANCELLED:
                    Logger.d("ServicePlusConnector", "doInBackground - Server cancel of entitlements not supported!");
                    break;
                case REFUNDED:
                    Logger.d("ServicePlusConnector", "doInBackground - Server refund of entitlements not supported!");
                    break;
                default: // PURCHASED:
                    String serviceUrlStr = null;
                    // The slug is substituted only when there is no payload and the product is one
                    // of the four reserved test IDs; if no issue has a matching store product ID,
                    // the payload stays null and the check below fails the run.
                    if (developerPayload == null &&
                            (productId.equals("android.test.purchased")
                            || productId.equals("android.test.canceled")
                            || productId.equals("android.test.refunded")
                            || productId.equals("android.test.item_unavailable")))
                    {
                        List<Issue> issues = AppSettings.getInstance().getIssues(); // Need to fake the slug because test items (android.test.purchase) does not return any developerPayload 
                        for (Issue issue : issues)
                        {
                            if (issue.getStoreProductId() != null && issue.getStoreProductId().equals(productId))
                            {
                                developerPayload = issue.getSlug();
                                break;
                            }
                        }
                    }
                    // An empty or missing slug ends the whole run with false, and later orders are
                    // not sent; the finally block still runs.
                    if (developerPayload == null || developerPayload.length() == 0)
                    {
                        Logger.d("ServicePlusConnector", "doInBackground - Slug is missing in developerPayload returned from Android Market!!!!!!");
                        result = false;
                        return result;
                    }
                    // For example, a payload of "spring" gives serviceUrl followed by
                    // /v3/issues/spring/purchase.
                    serviceUrlStr = serviceUrl + "/v3/issues/" + developerPayload + "/purchase";
                    connection = (HttpURLConnection) new URL(serviceUrlStr).openConnection();
                    connection.setRequestProperty("User-Agent", AppSettings.getInstance().getUserAgent());
                    // HttpURLConnection takes this value in milliseconds, and a read that exceeds
                    // it raises SocketTimeoutException.
                    connection.setReadTimeout(context.getResources().getInteger(R.integer.socket_connection_timeout));
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    // Each order's request carries the complete signed data and signature, not
                    // just that order; a null session token is sent as an empty value.
                    String postStr = new StringBuilder("android_signed_data=")
                            .append(URLEncoder.encode(signedData, "UTF-8"))
                            .append("&android_signature=").append(URLEncoder.encode(signature, "UTF-8"))
                            .append("&session_token=").append(URLEncoder.encode((AppSettings.getInstance().getSessionToken() != null) ? AppSettings.getInstance().getSessionToken() : "", "UTF-8"))
                            .toString();
                    // After URL encoding, the body is pure ASCII, so its byte count equals its
                    // character count (e.g. "a=b" is 3 bytes); writing a different number of bytes
                    // than declared here makes the connection fail.
                    connection.setFixedLengthStreamingMode(postStr.getBytes().length);
                    out = new PrintWriter(connection.getOutputStream());
                    out.print(postStr);
                    out.close();
                    // getResponseCode sends the request if needed and blocks until the status line
                    // is read.
                    int responseCode = connection.getResponseCode();
                    Logger.info("ServicePlusConnector", "Entitlement response: " + responseCode);
                    // Only 200 and 201 count as accepted; any other code returns false at once,
                    // and the finally block then disconnects.
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED)
                    {
                        result = false;
                        return result;
                    }
                    // Disconnecting here releases each finished connection before the variable is
                    // reused for the next order.
                    connection.disconnect();
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            // SocketTimeoutException, MalformedURLException and ClientProtocolException are all
            // subclasses of IOException, so they must be caught before it or the code would not
            // compile.
            e.printStackTrace();
            result = false;
            if (connection != null)
            {
                connection.disconnect();
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignored)
                {
                }
            }
            return result;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            result = false;
            if (connection != null)
            {
                connection.disconnect();
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignored)
                {
                }
            }
            return result;
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            result = false;
            if (connection != null)
            {
                connection.disconnect();
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignored)
                {
                }
            }
            return result;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = false;
            if (connection != null)
            {
                connection.disconnect();
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignored)
                {
                }
            }
            return result;
        }
        catch (JSONException e)
        {
            // Thrown when signedData is not JSON, or when an order lacks productId or
            // purchaseState or holds them with the wrong type.
            e.printStackTrace();
            result = false;
            if (connection != null)
            {
                connection.disconnect();
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignored)
                {
                }
            }
            return result;
        }
        finally
        {
            // Runs on every exit, including the early returns, so the current connection and
            // writer are released; a second close or disconnect after a catch block has no further
            // effect.
            if (connection != null)
            {
                connection.disconnect();
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        // Reached only when every order was either skipped or accepted.
        result = true;
        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result)
    {
        if (result == null)
        {
            net.robotmedia.billing.a_2.a(context, signedData, false);
        }
        // Runs on the main thread after doInBackground and passes the stored context and signed
        // data, along with its outcome, to a_2.a.
        net.robotmedia.billing.a_2.a(context, signedData, result);
    }
}
