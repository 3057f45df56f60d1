/*
 * Runs one service request per task off the main thread and applies its outcome on the main
 * thread. doInBackground reads the ServiceAction from the first argument and stores it in request.
 * It then either delegates to AppSettings or posts a form-encoded body over HttpURLConnection.
 * onPostExecute switches on the same request to persist data in the "elmorro.prefs" preferences,
 * update shared AppSettings fields such as issues and config, and dispatch a ServiceResult. A null
 * result means failure for every action; a non-null result is parsed JSON, an issue list or an
 * empty JSONObject marking an expected HTTP status.
 */
package com.ixvelia.alvavex.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixvelia.alvavex.Config;
import com.ixvelia.alvavex.util.Logger;

public final class ServiceRequestTask extends AsyncTask<Object, Object, Object> {
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so
     * each task instance handles exactly one action.
     */
    ServiceAction request;
    /**
     * Shared settings object whose brand id, session token, context, config and issue list are
     * read and changed by both phases.
     */
    final AppSettings service;
    
	public ServiceRequestTask(AppSettings service) {
		super();
		this.service = service;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
    @Override
    protected final Object doInBackground(Object... params) {
        // Stays null unless a step succeeds; onPostExecute treats null as an error for each
        // action.
        Object temp = null;
        URL url;
        HttpURLConnection urlConnection = null;
        this.request = (ServiceAction) params[0];
        // Extra arguments depend on the action: NOTIFY_DOWNLOAD_COMPLETE takes the issue asset
        // location in params[1], and LOGIN takes email and password in params[1] and params[2].
        // The other actions use only params[0].
        switch (this.request) {
            case INITIALIZE:
                temp = AppSettings.initialize();
                return temp;

            case APPCONFIG:
                // With a brand id of 42 this becomes serviceUrl + "/v3/brands/42/config".
                String configUrl = AppSettings.serviceUrl + "/v3/brands/" + service.getBrandId() + "/config";
                try {
                    temp = AppSettings.requestJsonFor(service, configUrl);
                    return temp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return temp;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return temp;
                } catch (Exception e) {
                    // This catch also absorbs runtime exceptions, so every APPCONFIG failure ends
                    // as a null result.
                    e.printStackTrace();
                    return temp;
                }
            // Only these three exceptions are caught here, so a runtime exception from fetchIssueList
            // leaves doInBackground.
            case ISSUES:
                try {
                    temp = AppSettings.fetchIssueList(service);
                    return temp;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            case ENTITLEMENTS:
                String entitlementsUrl = AppSettings.serviceUrl + "/v3/brands/" + service.getBrandId() + "/entitlements";
                try {
                    temp = AppSettings.requestJsonFor(service, entitlementsUrl);
                    return temp;
                } catch (IOException e) {
                    e.printStackTrace();
                    return temp;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return temp;
                } catch (Exception e) {
                    e.printStackTrace();
                    return temp;
                }
            case RESTORE_DEVICE:
                String clearUrl = AppSettings.serviceUrl + "/v3/brands/" + service.getBrandId() + "/purchases/clear";
                // A null session token is sent as an empty value, giving a body of just
                // "session_token=".
                String clearBody = "session_token="
                        + encodeParam(service.sessionToken != null ? service.sessionToken : "");
                try {
                    url = new URL(clearUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", service.getUserAgent());
                    // The read timeout comes from an integer resource and is in milliseconds; no
                    // connect timeout is set, so the platform default applies.
                    urlConnection.setReadTimeout(service.context.getResources().getInteger(Config.readTimeout));

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    writeFormBody(urlConnection, clearBody);
                    // getResponseCode sends the request and waits for the status; the response
                    // body is never read, and only the status decides success.
                    int responseCode = urlConnection.getResponseCode();
                    Logger.debug("Service+", "clearStack response: " + responseCode);
                    // Only 200 counts as success, and the result is an empty JSONObject used
                    // purely as a non-null marker.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        temp = new JSONObject();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (Throwable th) {
                    // Runtime exceptions and errors land here; the connection is released before
                    // the throwable propagates out of the task.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    throw th;
                }

            case NOTIFY_DOWNLOAD_COMPLETE:
                // The location is inserted into the path without encoding, so it has to be a valid
                // path segment already.
                String issueAssetLocation = (String) params[1];
                String downloadCompleteUrl = AppSettings.serviceUrl + "/v3/issues/" + issueAssetLocation + "/download_complete";
                String downloadCompleteBody = "session_token="
                        + encodeParam(service.sessionToken != null ? service.sessionToken : "");
                urlConnection = null;
                try {
                    url = new URL(downloadCompleteUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", service.getUserAgent());
                    urlConnection.setReadTimeout(service.context.getResources().getInteger(Config.readTimeout));

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    writeFormBody(urlConnection, downloadCompleteBody);
                    int responseCode = urlConnection.getResponseCode();
                    Logger.debug("Service+", "downloadComplete response: " + responseCode);
                    // This endpoint signals success with 201 Created rather than 200.
                    if (responseCode == HttpURLConnection.HTTP_CREATED) {
                        temp = new JSONObject();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (Throwable th) {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    throw th;
                }

            case LOGIN:
                URL loginUrlObject;
                String email;
                String password;
                StringBuilder loginUrlBuilder = new StringBuilder();
                loginUrlBuilder.append(AppSettings.serviceUrl);
                // The login endpoint sits under /v2, while the other endpoints here use /v3.
                loginUrlBuilder.append("/v2/reviewer_app/login");
                StringBuilder loginBody = new StringBuilder();
                loginBody.append("email=");
                email = (String) params[1];
                // Email and password are URL-encoded so characters such as & or = cannot split the
                // form fields; a null argument is sent as the text "null".
                loginBody.append(encodeParam(email));
                loginBody.append("&");
                loginBody.append("password=");
                password = (String) params[2];
                loginBody.append(encodeParam(password));
                String loginUrl = loginUrlBuilder.toString();
                urlConnection = null;
                try {
                    loginUrlObject = new URL(loginUrl);
                    urlConnection = (HttpURLConnection) loginUrlObject.openConnection();
                    urlConnection.setRequestProperty("User-Agent", service.getUserAgent());
                    urlConnection.setReadTimeout(service.context.getResources().getInteger(Config.readTimeout));

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    writeFormBody(urlConnection, loginBody.toString());
                    int responseCode = urlConnection.getResponseCode();
                    Logger.debug("Service+", "clearStack response: " + responseCode);
                    // Success again needs 200; nothing from the response, such as a token, is kept
                    // here.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        temp = new JSONObject();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return temp;
                } catch (Throwable th) {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    throw th;
                }

            default:
                return temp;
        }
    }

    /**
     * URL-encodes a query parameter value; null stays the literal "null" as with plain concatenation.
     */
    private static String encodeParam(String value) {
        // Example: "a b&c" becomes "a+b%26c", since form encoding turns a space into + and escapes
        // &.
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // expected to run.
            return value;
        }
    }

    /**
     * Writes a form-encoded request body to the connection.
     */
    private static void writeFormBody(HttpURLConnection connection, String body) throws IOException {
        // Content length is the UTF-8 byte count, not the character count; for an already
        // URL-encoded body the two are equal because it is plain ASCII.
        byte[] bytes = body.getBytes("UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Fixed-length streaming sends the body without buffering and must be set before
        // getOutputStream. The method, doOutput and headers must likewise be set first, so callers
        // invoke this after setRequestMethod and setDoOutput.
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(bytes);
        } finally {
            // Closing the stream finishes the body; the caller then requests the response through
            // getResponseCode.
            out.close();
        }
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Object result) {
		HashMap<String, Object> map;
		// Runs on the main thread with the value doInBackground returned; request is set here
		// because doInBackground assigns it first.
		switch (this.request) {
			case INITIALIZE:
				// INITIALIZE reports through the entitlements dispatcher and uses only whether
				// AppSettings.initialize returned a value.
				if (result == null){
					AppSettings.dispatchEntitlements(service, ServiceResult.ERROR);
				} else {
					AppSettings.dispatchEntitlements(service, ServiceResult.SUCCESS);
				}
				break;
			case APPCONFIG:
				if (result == null) {
					AppSettings.dispatchAppConfig(service, ServiceResult.ERROR);
					break;
				}
				JSONObject config = (JSONObject) result;
				// The same file also holds the session token, the last stack and the restore flag.
				SharedPreferences preferences = service.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// The raw config JSON is saved under "last_config" before it is parsed.
				editor.putString("last_config", config.toString());
				editor.apply();
				// The first config creates the Account; later ones re-parse into the same object,
				// so existing references to service.config see the update.
				if (service.config == null) {
					service.config = new Account(config);
				} else {
					service.config.parse(config);
				}
				// The flag defaults to false and is set only by a successful RESTORE_DEVICE result
				// below, so restoreDevice is called on each config load until a restore succeeds.
				boolean deviceRestored = preferences.getBoolean("com.alvavex.serviceplus.deviceRestored", false);
				if (!deviceRestored) {
					service.restoreDevice();
				}
				AppSettings.dispatchAppConfig(service, ServiceResult.SUCCESS);
				
				
				break;
			case ENTITLEMENTS:
				if (result == null) {
					AppSettings.dispatchResultWithData(service, ServiceResult.ERROR, new HashMap<String, Object>());
					break;
				}
				JSONObject entitlements = (JSONObject) result;
				map = new HashMap<String, Object>();
				JSONObject subscriptionApi = entitlements.optJSONObject("subscription_api");
				// A missing subscription_api object leaves the token alone. When the object exists
				// and valid_session_token is absent or false, the token is reset and listeners
				// receive false for that key in the map.
				if (subscriptionApi != null && !subscriptionApi.optBoolean("valid_session_token", false)) {
					AppSettings.resetSessionToken(service);
					map.put("valid_session_token", false);
				}
				JSONArray issues = entitlements.optJSONArray("issues");
				// Without an issues array the old list is kept and nothing is persisted.
				if (issues != null) {
					// The issue list is rebuilt from scratch, so issues absent from this response
					// disappear.
					service.issues.clear();
					int length = issues.length();
					for (int i = 0; i < length; i++) {
						try {
							// A non-object array element throws ClassCastException here, which is
							// caught below like any other parse failure.
							Issue issue = new Issue((JSONObject) issues.get(i));
							// Incomplete issues (no slug or guid) are dropped, leaving only the
							// log line from isComplete; complete ones start as available.
							if (issue.isComplete()) {
								issue.setState(IssueState.ISSUE_STATE_AVAILABLE);
								service.issues.add(issue);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The loop continues after a failing element, so listeners may get
							// this ERROR and later the SUCCESS dispatch for the same response.
							AppSettings.dispatchResultWithData(service, ServiceResult.ERROR, map);
						}
					}
					// Runs once, on the complete filtered list.
					AppSettings.applyLocalStateTo(service, service.issues);
					SharedPreferences entitlementsPrefs = service.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor entitlementsEditor = entitlementsPrefs.edit();
					// The session token is saved as it stands after any reset above.
					entitlementsEditor.putString("session_token", service.sessionToken);
					entitlementsEditor.putString("last_stack", entitlements.toString());
					entitlementsEditor.apply();
					AppSettings.dispatchResultWithData(service, ServiceResult.SUCCESS, map);
					break;
				}
				// An entitlements response without an issues array is reported as an error, still
				// carrying the token flag if it was set.
				AppSettings.dispatchResultWithData(service, ServiceResult.ERROR, map);
				break;
			case ISSUES:
				if (result == null) {
					AppSettings.dispatchIssuesUpdated(service, ServiceResult.ERROR);
					break;
				}
				// Unchecked cast: fetchIssueList must return a List of Issue.
				List<Issue> list = (List<Issue>) result;
				// service.issues, the list the entitlements also fill, is replaced wholesale.
				service.issues.clear();
				// Issue states are left as fetchIssueList returned them, unlike the entitlements
				// branch, which marks each issue available.
				for (Issue issue : list) {
					service.issues.add(issue);
				}
				AppSettings.dispatchIssuesUpdated(service, ServiceResult.SUCCESS);
				
				break;
			case RESTORE_DEVICE:
				if (result == null) {
					AppSettings.dispatchRestoreDevice(service, ServiceResult.ERROR);
					break;
				}

				SharedPreferences restorePrefs = service.context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor restoreEditor = restorePrefs.edit();
				// Setting this flag stops the APPCONFIG branch from calling restoreDevice again.
				restoreEditor.putBoolean("com.alvavex.serviceplus.deviceRestored", true);
				restoreEditor.apply();
				
				AppSettings.dispatchRestoreDevice(service, ServiceResult.SUCCESS);
				break;
			case LOGIN:
				if (result == null) {
					AppSettings.dispatchResult(service, ServiceResult.ERROR);
					break;
				}

				// LOGIN stores nothing; only the status-derived marker decides the result.
				AppSettings.dispatchResult(service, ServiceResult.SUCCESS);
				break;
		}
	}
}
