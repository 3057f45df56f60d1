/*
 * Service client for the brand. It resolves the service URL, app name, brand id and package name,
 * builds a User-Agent, restores the last config, issue stack and session token from the
 * elmorro.prefs preferences, and starts network actions on a new ServiceRequestTask each time.
 * Results come back through the static dispatch and fetch helpers, which give code holding only
 * the client access to the private request, merge and notify methods. Listeners sit in one untyped
 * set, and each callback goes only to listeners of the matching interface. init must run before
 * getInstance or any helper that reads the static instance.
 */
package com.ixvelia.alvavex.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alvavex.generic.R;
import com.ixvelia.alvavex.IntegerResources;
import com.ixvelia.alvavex.StringResources;
import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.model.IssueDescription;
import com.ixvelia.alvavex.store.StoreRegistry;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;
import com.ixvelia.alvavex.util.PackageNames;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton created by init(Context). getInstance() returns null until then, and each init
 * replaces the earlier instance.
 */
public final class AppSettings {
    /**
     * Set only by init, and each call replaces it. fetchIssueList and requestJson read brandId and
     * the User-Agent through it rather than through the client they are given.
     */
    static AppSettings instance = null;

    private String appName;

    /**
     * Last app config, restored in init. It stays null until a saved one parses. fetchIssueList,
     * shouldShowIntro and getCurrentIssue each check it for null before use.
     */
    Account config = null;

    final Context context;

    String brandId;
    private String packageName;

    /**
     * A HashSet, so adding a listener twice keeps one entry and callback order is unspecified. The
     * notify loops iterate the live set, so a listener must not add or remove listeners from
     * inside a callback.
     */
    Set listeners = new HashSet();

    /**
     * A Vector created in the constructor. loadStack refills it in place, and applyLocalState may
     * append to it and sort it.
     */
    List issues;
    /**
     * Starts empty; getSubscriptions returns this same list.
     */
    List subscriptions;
    /**
     * Static, so every construction overwrites it for all users of the class.
     */
    static String serviceUrl;

    /**
     * In-memory token. loadStack restores it from prefs, setSessionToken and clearSessionToken
     * persist it, and requestJson sends it on every request, as an empty value when null.
     */
    String sessionToken = null;

    /**
     * Built once in the constructor from the configuration at that moment.
     */
    private String userAgent;

    /**
     * Never wraps the body as a subscriptions list.
     */
    static JSONObject requestJsonFor(AppSettings client, String url) throws IOException, JSONException {
        // Returns null on a non-200 status or a read timeout; other IO and JSON errors propagate
        // to the caller.
        return client.requestJson(url, false);
    }

    static void dispatchResult(AppSettings client, ServiceResult result) {
        // Only ServiceListener entries hear onResult; IssueListener and SettingsListener entries
        // are skipped.
        for (Object l : client.listeners) {
            if (l instanceof ServiceListener) {
                ((ServiceListener) l).onResult(result);
            }
        }
    }

    static void dispatchResultWithData(AppSettings client, ServiceResult result, HashMap data) {
        // This and the other bridges forward to private methods, so callers outside the class can
        // trigger notifications without access to the listener set.
        client.notifyResultWithData(result, data);
    }

    static void applyLocalStateTo(AppSettings client, List issues) {
        client.applyLocalState(issues);
    }

    static void dispatchIssuesUpdated(AppSettings client, ServiceResult result) {
        client.notifyIssuesUpdated(result);
    }

    // Loads the entitled issues, the issue list and, without an active subscription, the available subscriptions.
    static List fetchIssueList(AppSettings client) throws IOException, JSONException {
        // The up to three requests run one after another on the calling thread, and each blocks
        // until its response is read.
        List result = new ArrayList();
        String entitlementsUrl = serviceUrl + "/v3/brands/" + instance.brandId + "/entitlements";
        // Maps GUID to entitled issue; only its keys are consulted below.
        HashMap entitlements = new HashMap();
        JSONObject entitlementsJson = client.requestJson(entitlementsUrl, false);
        // A failed request (non-200 or read timeout) makes the whole fetch return null, and the
        // issue list is not requested.
        if (entitlementsJson == null) {
            result = null;
        } else {
            // A response with no issues array leaves entitlements empty, so below only issues with
            // a non-empty store product id survive.
            JSONArray entitledIssuesJson = entitlementsJson.optJSONArray("issues");
            if (entitledIssuesJson != null) {
                for (int i = 0; i < entitledIssuesJson.length(); i++) {
                    // Each element must be a JSON object, or the fetch ends with an exception
                    // instead of returning null.
                    Issue entitledIssue = new Issue((JSONObject) entitledIssuesJson.get(i));
                    // Only complete issues count as entitlements, keyed by GUID. With a duplicate
                    // GUID, the later entry wins.
                    if (entitledIssue.isComplete()) {
                        entitlements.put(entitledIssue.getGuid(), entitledIssue);
                    }
                }
            }
            String issuesUrl = serviceUrl + "/v3/brands/" + instance.brandId + "/issues";
            // Test devices request the "/all" variant. A null config counts as a non-test device.
            JSONObject issuesJson = client.requestJson(
                    client.config != null && client.config.isTestDevice() ? issuesUrl + "/all" : issuesUrl, false);
            // Null here also discards the entitlements already fetched, and the method returns
            // null.
            if (issuesJson == null) {
                result = null;
            } else {
                JSONArray issuesArray = issuesJson.optJSONArray("issues");
                if (issuesArray != null) {
                    for (int i = 0; i < issuesArray.length(); i++) {
                        Issue issue = new Issue((JSONObject) issuesArray.get(i));
                        // An issue is kept only when it is complete and has either a non-empty
                        // product id or an entitlement. Entitled issues become BOUGHT and the rest
                        // AVAILABLE.
                        if (issue.isComplete() && (issue.getStoreProductId() != null && issue.getStoreProductId().length() != 0
                                || entitlements.get(issue.getGuid()) != null)) {
                            // For example, a complete issue with product id "" and no entitlement
                            // is dropped, while the same issue with an entitlement is kept as
                            // BOUGHT.
                            if (entitlements.get(issue.getGuid()) != null) {
                                issue.setState(IssueState.ISSUE_STATE_BOUGHT);
                            } else {
                                issue.setState(IssueState.ISSUE_STATE_AVAILABLE);
                            }
                            result.add(issue);
                        }
                    }
                }
                // Subscriptions are fetched only while getActiveSubscription() returns null. A null
                // config, before any has loaded, counts as no active subscription.
                if (client.config == null || client.config.getActiveSubscription() == null) {
                    // Passing true wraps the response body under a "subscriptions" key before
                    // parsing.
                    JSONObject subscriptionsJson = client.requestJson(
                            serviceUrl + "/v1/brands/" + instance.brandId + "/subscriptions", true);
                    if (subscriptionsJson == null) {
                        // A failed subscriptions request also discards the issue list built so
                        // far.
                        return null;
                    }
                    // Subscription entries are parsed as Issue objects and appended after the
                    // issues, so the sort below mixes both kinds in one list.
                    JSONArray subscriptionsArray = subscriptionsJson.optJSONArray("subscriptions");
                    if (subscriptionsArray != null) {
                        for (int i = 0; i < subscriptionsArray.length(); i++) {
                            Issue subscription = new Issue((JSONObject) subscriptionsArray.get(i));
                            subscription.setState(IssueState.ISSUE_STATE_AVAILABLE);
                            result.add(subscription);
                        }
                    }
                }
                // Applies download state, GUID upgrades and newest-first ordering to issues and
                // subscriptions together before returning.
                client.applyLocalState(result);
                System.out.println("fetch_issues, result: " + result.toString());
            }
        }
        // Null after any failed request; otherwise the merged list, which may be empty.
        return result;
    }

    static void dispatchRestoreDevice(AppSettings client, ServiceResult result) {
        client.notifyRestoreDevice(result);
    }

    /**
     * Clears only the in-memory token, not the stored one, and always returns null.
     */
    static String resetSessionToken(AppSettings client) {
        client.sessionToken = null;
        return null;
    }

    static void dispatchAppConfig(AppSettings client, ServiceResult result) {
        client.notifyAppConfig(result);
    }

    static void dispatchEntitlements(AppSettings client, ServiceResult result) {
        for (Object l : client.listeners) {
            if (l instanceof ServiceListener) {
                ((ServiceListener) l).onEntitlements(result);
            }
        }
    }

    static JSONObject initialize() {
        // Returns a new empty object on every call and reads no state.
        return new JSONObject();
    }

    /**
     * All resources are read here, so the URL, names and User-Agent reflect the configuration when
     * init ran. Later configuration changes do not update them until init is called again.
     */
    private AppSettings(Context context) {
        this.context = context;
        serviceUrl = context.getResources().getString(StringResources.serviceBaseUrl);
        appName = context.getResources().getString(StringResources.appName);
        brandId = AppUtils.getBrandId(this.context);
        packageName = context.getResources().getString(StringResources.packageName);

        issues = new Vector();
        subscriptions = new ArrayList();
        sessionToken = null;

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", new TrustingSslSocketFactory(), 443));

        String appVersion = AppUtils.getAppVersion(this.context);
        // Wrapped in semicolons, e.g. ";en_US;" for an English/US default locale.
        String locale = ";" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry() + ";";

        // Built as "<app> <version> (<platform> <W>x<H> <ppi>ppi; Android
        // <release>;<lang>_<country>;<brand id>;<version>;<device id>)".
        StringBuilder sb = new StringBuilder();
        sb.append(appName).append(' ')
                .append(appVersion).append(" (");

        StringBuilder hardwareDetails = new StringBuilder();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Any orientation other than landscape, square or undefined included, is treated like
        // portrait, and width and height are swapped.
        int orientation = context.getResources().getConfiguration().orientation;

        // Width and height are reported landscape-style. A portrait screen of 800x1280 pixels is
        // sent as 1280x800.
        int screenWidth = orientation == Configuration.ORIENTATION_LANDSCAPE ? dm.widthPixels : dm.heightPixels;
        int screenHeight = orientation == Configuration.ORIENTATION_LANDSCAPE ? dm.heightPixels : dm.widthPixels;
        // With a store manager registered, its getName() replaces the platform word. BrandActivity
        // registers one before super.onCreate, so whether that name appears depends on init
        // running after that registration.
        hardwareDetails.append(StoreRegistry.hasManager()
                        ? StoreRegistry.getManager().getName()
                        : "Android"
        )
                .append(' ')
                .append(screenWidth)
                .append('x')
                .append(screenHeight)
                .append(' ')
                .append((int) dm.xdpi)
                .append("ppi");

        sb.append(hardwareDetails.toString());

        sb.append("; Android ")
                .append(Build.VERSION.RELEASE);
        sb.append(locale).append(brandId)
                .append(';')
                .append(appVersion)
                .append(';')
                .append(AppUtils.getDeviceId(context))
                .append(')');
        userAgent = sb.toString();
    }

    public static void init(Context context) {
        // Construction comes first, then the config and stack are restored. Listeners added to an
        // earlier instance stay with it and are lost to the new singleton.
        instance = new AppSettings(context);

        // Load last application config.
        SharedPreferences prefs = instance.context.getSharedPreferences("elmorro.prefs",
            Context.MODE_PRIVATE);
        // An empty string means no config has been saved. A malformed saved config leaves config
        // null.
        String json = prefs.getString("last_config", "");
        if (json.length() > 0) {
            try {
                instance.config = new Account(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Load last issue stack.
        instance.loadStack();
    }

    public static boolean isInitialized() {
        // Guards getInstance, which returns null before init.
        return instance != null;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    private void loadStack() {
        SharedPreferences prefs = context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
        // The stack sits under last_stack in the same prefs file that init reads last_config from.
        String stackString = prefs.getString("last_stack", "");
        // The session token is restored even when no stack is saved.
        sessionToken = prefs.getString("session_token", null);
        // With nothing saved, issues stays the empty Vector from the constructor.
        if (stackString.length() == 0) {
            return;
        }

        try {
            JSONObject stackJson = new JSONObject(stackString);
            JSONArray issuesJson = stackJson.optJSONArray("issues");
            // An unparsable stack string throws before this point, so the list is left untouched.
            // Loaded issues start as AVAILABLE before local state is applied.
            issues.clear();
            if (issuesJson != null) {
                for (int i = 0; i < issuesJson.length(); ++i) {
                    Issue newIssue = new Issue((JSONObject) issuesJson.get(i));
                    if (newIssue.isComplete()) {
                        newIssue.setState(IssueState.ISSUE_STATE_AVAILABLE);
                        issues.add(newIssue);
                    }
                }
                // Runs only when the issues array exists, so a saved stack without one leaves an
                // empty, unsorted list.
                applyLocalState(issues);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When offline, listeners get ERROR synchronously through onAppConfig and no request is made.
     */
    public final void loadAccount() {
        if (AppUtils.isNetworkActive(context)) {
            // The online path reports later, from the task, rather than during this call.
            new ServiceRequestTask(this).execute(ServiceAction.APPCONFIG);
        }
        else {
            notifyAppConfig(ServiceResult.ERROR);
        }
    }

    public final void login(String username, String password) {
        if (AppUtils.isNetworkActive(context)) {
            // Username and password follow the action as extra execute parameters.
            new ServiceRequestTask(this).execute(ServiceAction.LOGIN, username, password);
        }
        else {
            // An offline login is reported through onAppConfig, not onResult.
            notifyAppConfig(ServiceResult.ERROR);
        }
    }

    public final void notifyDownloadCompleted(String guid) {
        // An empty GUID or no network means no request and no callback.
        if (guid == null || guid.length() <= 0) {
            Logger.warn("Service+", "notifyDownloadCompletedAsync failed due to missing issue GUID");
            return;
        }

        // Offline, the notice is dropped rather than queued, and no listener hears about it.
        if (AppUtils.isNetworkActive(context)) {
            new ServiceRequestTask(this).execute(ServiceAction.NOTIFY_DOWNLOAD_COMPLETE, guid);
        }
    }

    public final void restoreDevice() {
        if (AppUtils.isNetworkActive(context)) {
            // The restored flag is cleared before the request starts. When offline, the flag is
            // left as it was.
            SharedPreferences preferences = context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            // apply writes to disk asynchronously, but the in-memory preferences already read
            // false before the task starts.
            editor.putBoolean("com.alvavex.serviceplus.deviceRestored", false);
            editor.apply();

            new ServiceRequestTask(this).execute(ServiceAction.RESTORE_DEVICE);
        }
        else {
            notifyRestoreDevice(ServiceResult.ERROR);
        }
    }

    public final void fetchEntitlements() {
        if (AppUtils.isNetworkActive(context)) {
            new ServiceRequestTask(this).execute(ServiceAction.ENTITLEMENTS);
        }
        else {
            // When offline, failure arrives through onResultWithData with an empty map, not
            // through onEntitlements.
            notifyResultWithData(ServiceResult.ERROR, new HashMap());
        }
    }

    public final void refreshIssues() {
        if (AppUtils.isNetworkActive(context)) {
            new ServiceRequestTask(this).execute(ServiceAction.ISSUES);
        }
        else {
            // Offline, every listener type hears ERROR: ServiceListener through onIssuesUpdated,
            // IssueListener through onIssuesLoaded with an empty map, and SettingsListener through
            // onServiceResult.
            notifyIssuesUpdated(ServiceResult.ERROR);
        }
    }

    public final List getIssues() {
        // Local state is recomputed on every call, and the list returned is the client's own list.
        applyLocalState(issues);
        // Callers share this list with the client, so their changes show up in getIssue and are
        // re-sorted on the next call.
        return issues;
    }

    public final Issue getIssue(String guid) {
        // A linear scan of the list as it stands, with no applyLocalState first, so states may be
        // stale; a GUID moved earlier by an upgrade is found under its new value.
        for (Object i : issues) {
            Issue issue = (Issue) i;
            // Matching ignores case and the first match wins. A null guid matches nothing.
            if (issue.getGuid().equalsIgnoreCase(guid)) {
                return issue;
            }
        }
        return null;
    }

    /**
     * One blocking GET that returns the parsed body or null. Android rejects network calls on the
     * main thread, so this must run on a background thread such as the task's.
     */
    private JSONObject requestJson(String url, boolean addListOfSubscriptions)
        throws IOException, JSONException {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();
        InputStream is = null;
        try {
            // The local copy shadows the field, so a null token is sent as an empty value.
            String sessionToken = this.sessionToken != null ? this.sessionToken : "";
            // The token is always appended as the query string, as an empty value when there is
            // none, so url must not already contain a query.
            URL urlObject = new URL(url + "?session_token=" + sessionToken);

            connection = (HttpURLConnection) urlObject.openConnection();
            // Sends the singleton's agent; it differs from this object's only if init has run
            // again since.
            connection.setRequestProperty("User-Agent", AppSettings.getInstance().userAgent);
            // Only the read timeout is set here, taken from resources.
            connection.setReadTimeout(context.getResources().getInteger(IntegerResources.readTimeout));

            // Requesting the response code sends the request. Any status other than 200 yields
            // null.
            int response = connection.getResponseCode();
            Logger.debug("Service+", "executeGerRequest response: " + response);
            if (response != HttpURLConnection.HTTP_OK) {
                Logger.error("Service+", "Response code: " + response + "\nResponse: " + buffer.toString());
                return null;
            }
            is = new BufferedInputStream(connection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            // Lines are joined again with a newline, whatever line endings the server used; JSON
            // parsing does not depend on them.
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }

            if (addListOfSubscriptions) {
                // Turns a body such as [ ... ] into {"subscriptions":[ ... ]} so it parses as a
                // JSONObject.
                buffer.insert(0, "{\"subscriptions\":");
                buffer.append("}");
            }

            // A read timeout returns null. Other IOExceptions and JSON parse errors reach the
            // caller.
            return new JSONObject(buffer.toString());
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            // Runs on every path, including the early null returns: the connection is disconnected
            // first, then the reader and the stream are closed, with close errors ignored.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Ignored while closing
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignored while closing
                }
            }
        }
    }

    /**
     * Mutates the given list in place: sets states, may reassign GUIDs, appends issues that exist
     * only locally, then sorts. The list must be modifiable.
     */
    private void applyLocalState(List issues) {
        // The database map is keyed by issue GUID, and its keys decide which listed issues become
        // DOWNLOADED.
        HashMap<String, IssueDescription> downloadedIssues = IssueDatabase.getInstance().getAllIssues();
        // issueList maps GUID to listed issue and issueSlugList maps slug to listed issue. For a
        // repeated key, the later issue in the list wins.
        HashMap<String, Issue> issueList = new HashMap();
        HashMap<String, Issue> issueSlugList = new HashMap();

        // First see what state we have of the currently listed issues
        for (Object o : issues) {
            Issue issue = (Issue) o;
            String issueGuid = issue.getGuid();

            issueList.put(issueGuid, issue);
            if (issue.getSlug() != null) {
                issueSlugList.put(issue.getSlug(), issue);
            }

            // Being downloaded overrides BOUGHT and AVAILABLE. Any other non-downloaded state
            // resets to AVAILABLE.
            if (downloadedIssues.containsKey(issueGuid)) {
                // Issue has been downloaded already
                issue.setState(IssueState.ISSUE_STATE_DOWNLOADED);
            }
            else if ((issue.getState() != IssueState.ISSUE_STATE_AVAILABLE) && (issue.getState() != IssueState.ISSUE_STATE_BOUGHT)) {
                // Issue has not been downloaded
                issue.setState(IssueState.ISSUE_STATE_AVAILABLE);
            }

            // Only the issue matching the manager's last GUID is affected. Downloading takes
            // precedence over paused, and paused over importing.
            if (DownloadManager.isInitialized()) {
                String guid = DownloadManager.getInstance().getLastGuid();
                if ((guid != null) && guid.equals(issueGuid)) {
                    // Issue in queue or being processed
                    DownloadManager manager = DownloadManager.getInstance();
                    // For example, a last-GUID issue that is downloading while also resumable and
                    // stopped shows DOWNLOADING, because the checks stop at the first match.
                    if (manager.isDownloading()) {
                        issue.setState(IssueState.ISSUE_STATE_DOWNLOADING);
                    }
                    else if (manager.isResumable() && manager.isStopped()) {
                        issue.setState(IssueState.ISSUE_STATE_PAUSED);
                    }
                    else if (manager.isImporting()) {
                        issue.setState(IssueState.ISSUE_STATE_IMPORTING);
                    }
                }
            }
        }

        // Now we need to see if any of the downloaded issues are not listed in the issue list.
        // If the issue has a slug then we try to see if this slug is used on any of the issues in the list - which means that the publication can be upgraded.
        for (IssueDescription issue : downloadedIssues.values()) {
            // This second pass walks local records in map order, so UPGRADE and appended entries
            // depend only on GUID and slug matches, not on position.
            String issueGuid = issue.getIssueGuid();
            String issueSlug = issue.getSlug();

            // Downloaded records without a GUID are ignored.
            if (issueGuid == null) {
                continue;
            }

            // Skip issues under the app's own package and review issues
            if ((packageName == null || !PackageNames.isSameParentPackage(issueGuid, packageName)) &&
                !PackageNames.isSameParentPackage(issueGuid, "review"))
            {
                // A local record without a slug whose GUID is listed with a slug gets its database
                // entry refreshed from the listing. A successful update skips the rest for that
                // record.
                if (issueSlug == null && issueList.containsKey(issueGuid)) {
                    Issue si = issueList.get(issueGuid);
                    // Try to update the issue description and slug since it exists in the issue list already.
                    if (si.getSlug() != null) {
                        // If updateIssue returns false, the checks below do nothing for this
                        // record, because its GUID is listed.
                        if (IssueDatabase.getInstance().updateIssue(issueGuid, si.getTitle(), si.getDescription(), si.getSlug(), si.getBaseUrl(), si.getReleasedAt())) {
                            continue;
                        }
                    }
                }

                // A downloaded copy no longer listed under its GUID, whose slug is listed, makes
                // the listed issue take the copy's GUID and become UPGRADE.
                if ((issueSlug != null) && issueSlugList.containsKey(issueSlug) && !issueList.containsKey(issueGuid)) {
                    // For example, a local record with GUID A and slug s, and a listed issue with
                    // GUID B and slug s: the listed issue becomes GUID A in state UPGRADE, while
                    // issueList still holds it under B.
                    Issue si = issueSlugList.get(issueSlug);
                    si.setGuid(issue.getIssueGuid());
                    si.setState(IssueState.ISSUE_STATE_UPGRADE);
                }
                else if (!issueList.containsKey(issueGuid)) {
                    // Issues that are downloaded but not listed are appended as DOWNLOADED so they
                    // stay visible.
                    Issue newIssue = new Issue(issue);
                    newIssue.setState(IssueState.ISSUE_STATE_DOWNLOADED);
                    // On a later call, appended issues are part of the list and count as listed,
                    // so they are not appended again.
                    issues.add(newIssue);
                }
            }
        }

        // Sort issues by date.
        Collections.sort(issues, new IssueDateComparator());

    }

    public final Account getAccount() {
        // The live config, possibly null.
        return config;
    }

    public final void clearSessionToken() {
        sessionToken = null;
        SharedPreferences prefs = context.getSharedPreferences("elmorro.prefs",
            Context.MODE_PRIVATE);
        // Putting a null string removes the key, which is why getString later falls back to its
        // default.
        SharedPreferences.Editor edit = prefs.edit();
        // Stores a null token, so loadStack later restores null.
        edit.putString("session_token", sessionToken);
        edit.apply();
        // Entitlements are re-fetched without a token after the session is cleared.
        instance.fetchEntitlements();
    }

    public final void loadIssues() {
        // Starts the INITIALIZE task without a network check or an offline callback, unlike the
        // other actions.
        new ServiceRequestTask(this).execute(ServiceAction.INITIALIZE);
    }


    public final void setSessionToken(String session) {
        // The field is set before fetchEntitlements, so that request already uses the new token.
        sessionToken = session;
        // The token is persisted only after the fetch has started, and apply writes it
        // asynchronously.
        fetchEntitlements();
        SharedPreferences prefs = context.getSharedPreferences("elmorro.prefs",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("session_token", session);
        edit.apply();
    }

    public final String getSessionToken() {
        return sessionToken;
    }

    /**
     * Takes a ServiceListener, an IssueListener or a SettingsListener; each hears its own
     * callbacks.
     */
    public final boolean addListener(Object listener) {
        // Returns false when the listener is already registered; it still hears each event only
        // once per interface.
        return listeners.add(listener);
    }

    public final boolean removeListener(Object listener) {
        // Returns false when the listener was not registered.
        return listeners.remove(listener);
    }

    private void notifyRestoreDevice(ServiceResult result) {
        for (Object l : listeners) {
            if (l instanceof ServiceListener) {
                ((ServiceListener) l).onRestoreDevice(result);
            }
        }
    }

    private void notifyResultWithData(ServiceResult result, HashMap data) {
        // A listener that implements both interfaces is called twice, once per interface, with the
        // same map instance.
        for (Object l : listeners) {
            if (l instanceof ServiceListener) {
                ((ServiceListener) l).onResultWithData(result, data);
            }
            if (l instanceof IssueListener) {
                ((IssueListener) l).onIssuesLoaded(result, data);
            }
        }
    }

    private void notifyIssuesUpdated(ServiceResult result) {
        // A listener implementing several interfaces gets one call per interface. Each
        // IssueListener gets its own new empty map.
        for (Object l : listeners) {
            if (l instanceof ServiceListener) {
                ((ServiceListener) l).onIssuesUpdated(result);
            }
            if (l instanceof IssueListener) {
                ((IssueListener) l).onIssuesLoaded(result, new HashMap());
            }
            if (l instanceof SettingsListener) {
                ((SettingsListener) l).onServiceResult(result);
            }
        }
    }

    private void notifyAppConfig(ServiceResult result) {
        // SettingsListener only learns that settings changed, not whether the result was ERROR.
        for (Object l : listeners) {
            if (l instanceof ServiceListener) {
                ((ServiceListener) l).onAppConfig(result);
            }
            if (l instanceof SettingsListener) {
                ((SettingsListener) l).onSettingsChanged();
            }
        }
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public final boolean isInitialLaunch() {
        SharedPreferences prefs = context.getSharedPreferences("elmorro.prefs",
            Context.MODE_PRIVATE);
        // Stays true until clearInitialLaunch() is called.
        return prefs.getBoolean("initial_run", true);
    }

    public final void clearInitialLaunch() {
        SharedPreferences prefs = context.getSharedPreferences("elmorro.prefs",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("initial_run", false);
        edit.apply();
    }

    public final boolean shouldShowIntro() {
        // The intro needs a loaded config with the subscription API enabled, initial_launch set,
        // and the initial run not yet marked done.
        if (config == null || !config.isSubscriptionApiEnabled()) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("elmorro.prefs",
            Context.MODE_PRIVATE);
        boolean initialRun = prefs.getBoolean("initial_run", true);
        // Both must hold: the config's initial-launch flag and the local initial_run preference.
        // For example, after clearInitialLaunch the intro never shows again, whatever the config
        // says.
        return config.isInitialLaunch() && initialRun;
    }

    public final String getBrandId() {
        return brandId;
    }

    /**
     * The guid of the brand's current issue, as the last config names it; null without one.
     */
    public final String getCurrentIssue() {
        return config != null ? config.getCurrentIssue() : null;
    }

    public final String getDefaultIssueGuid() {
        // Read from resources on every call, unlike appName, which is cached at construction.
        return context.getString(R.string.default_issue_guid);
    }

    public final String getHelpIssueGuid() {
        return context.getString(R.string.help_issue_guid);
    }

    public final String getAppName() {
        return appName;
    }

    public final String getCurrentPackageName() {
        return packageName;
    }

    public final List getSubscriptions() {
        // The client's own list, not a copy.
        return subscriptions;
    }
}
