/*
 * Holds the application settings read from one JSON configuration object. The constructor hands
 * the object to parse, which copies top-level keys into private fields, along with the app_options
 * object and the subscription_api object with its my_account_view and promotion children; the
 * getters only return those fields. String values come through AppUtils.optNonEmptyString, and
 * booleans and ints fall back to false or 512 when a key is missing. Nested values are read only
 * when their enclosing object is present, so fields under an absent object keep whatever they held
 * before.
 */
package com.ixvelia.alvavex.service;

import com.ixvelia.alvavex.util.AppUtils;

import org.json.JSONObject;

/**
 * Wrapper around the service's application configuration data.
 */
public final class Account {
    private String accountViewUrl;
    private String activeSubscription;
    private String admobKey;
    private String analyticsKey;
    private String analyticsOmnitureServer;
    private String analyticsType;
    private boolean appirater;
    private String brandResource;
    private String currentIssue;
    private String forgottenPasswordUrl;
    private String inclusiveIssueGuid;
    private boolean liveShowExternalBrowserButton;
    private String liveUrl;
    private boolean newDeviceConnection;
    private String placeholder = "null";
    private String publisher;
    private String slug;
    private String storeUrl;
    private boolean subscriptionApiEnabled = false;
    private String subscriptionExpiresAt;
    private boolean initialLaunch = false;
    /**
     * Initialised to 512 so the account view has a size even when subscription_api or
     * my_account_view is absent; parse uses the same 512 when the width or height key itself is
     * missing.
     */
    private int accountViewWidth = 512;
    private int accountViewHeight = 512;
    private boolean sharingEnabled;
    private String promotionCode;
    private String promotionMessage;
    private String tapjoyKey;
    private boolean testDevice;
    private String title;
    /** The signed-in user of the session token, if the config names one. */
    private String userId;
    /**
     * Unlike the account view size, these have no initialiser, so they stay 0 when app_options is
     * absent and become 512 only when app_options exists without the key.
     */
    private int liveWindowHeight;
    private int liveWindowWidth;

    /**
     * Field initialisers run before this body, so the false and 512 defaults are in place before
     * parse overwrites them.
     */
    public Account(JSONObject json)
    {
        parse(json);
    }

    public final String getActiveSubscription()
    {
        return activeSubscription;
    }

    public final String getLiveUrl()
    {
        return liveUrl;
    }

    /**
     * Can be called again on the same object: the top-level keys are reassigned each time, while
     * fields under app_options and subscription_api change only if that object is present in the
     * new JSON.
     */
    public final void parse(JSONObject appConfig)
    {
        slug = AppUtils.optNonEmptyString(appConfig, "slug");
        title = AppUtils.optNonEmptyString(appConfig, "title");
        publisher = AppUtils.optNonEmptyString(appConfig, "publisher");
        brandResource = AppUtils.optNonEmptyString(appConfig, "brand_resource");
        inclusiveIssueGuid = AppUtils.optNonEmptyString(appConfig, "inclusive_issue_guid");
        // optBoolean yields false when the key is missing or not a boolean value.
        newDeviceConnection = appConfig.optBoolean("new_device_connection", false);
        testDevice = appConfig.optBoolean("test_device", false);
        appirater = appConfig.optBoolean("appirater", false);
        analyticsType = AppUtils.optNonEmptyString(appConfig, "analytics_type");
        analyticsKey = AppUtils.optNonEmptyString(appConfig, "analytics_key");
        currentIssue = AppUtils.optNonEmptyString(appConfig, "current_issue");
        userId = AppUtils.optNonEmptyString(appConfig, "user_id");
        subscriptionExpiresAt = AppUtils.optNonEmptyString(appConfig, "subscription_expires_at");
        activeSubscription = AppUtils.optNonEmptyString(appConfig, "active_subscription");

        // optJSONObject returns null both when the key is missing and when its value is not an
        // object, so either case skips the whole block.
        JSONObject appOptionsJson = appConfig.optJSONObject("app_options");
        if (appOptionsJson != null) {
            admobKey = AppUtils.optNonEmptyString(appOptionsJson, "ADMOB_KEY");
            analyticsOmnitureServer = AppUtils.optNonEmptyString(appOptionsJson, "ANALYTICS_OMNITURE_SERVER");
            forgottenPasswordUrl = AppUtils.optNonEmptyString(appOptionsJson, "FORGOTTEN_PASSWORD_URL");
            liveShowExternalBrowserButton = appOptionsJson.optBoolean("LIVE_SHOW_EXTERNAL_BROWSER_BUTTON", false);
            liveUrl = AppUtils.optNonEmptyString(appOptionsJson, "LIVE_URL");
            liveWindowWidth = appOptionsJson.optInt("LIVE_WINDOW_WIDTH", 512);
            liveWindowHeight = appOptionsJson.optInt("LIVE_WINDOW_HEIGHT", 512);
            tapjoyKey = AppUtils.optNonEmptyString(appOptionsJson, "TAPJOY_KEY");
            storeUrl = AppUtils.optNonEmptyString(appOptionsJson, "STORE_URL");
            sharingEnabled = appOptionsJson.optBoolean("SHARING_ENABLED", false);
        }

        JSONObject subscriptionApi = appConfig.optJSONObject("subscription_api");
        if (subscriptionApi != null) {
            subscriptionApiEnabled = subscriptionApi.optBoolean("enabled", false);

            JSONObject accountViewJson = subscriptionApi.optJSONObject("my_account_view");
            if (accountViewJson != null) {
                initialLaunch = accountViewJson.optBoolean("initial_launch", false);
                // For {"width": 800} the view becomes 800 wide and 512 high.
                accountViewWidth = accountViewJson.optInt("width", 512);
                accountViewHeight = accountViewJson.optInt("height", 512);
                accountViewUrl = AppUtils.optNonEmptyString(accountViewJson, "url");
            }

            JSONObject promotionJson = subscriptionApi.optJSONObject("promotion");
            if (promotionJson != null) {
                promotionCode = AppUtils.optNonEmptyString(promotionJson, "code");
                promotionMessage = AppUtils.optNonEmptyString(promotionJson, "message");
            }
        }
    }

    /**
     * True only when subscription_api.my_account_view.initial_launch is true in a parsed config.
     */
    public final boolean isInitialLaunch()
    {
        return initialLaunch;
    }

    public final int getAccountViewWidth()
    {
        return accountViewWidth;
    }

    public final int getAccountViewHeight()
    {
        return accountViewHeight;
    }

    public final String getAccountViewUrl()
    {
        return accountViewUrl;
    }

    public final boolean isSubscriptionApiEnabled()
    {
        // False unless subscription_api exists and its enabled key is true.
        return subscriptionApiEnabled;
    }

    public final boolean isSharingEnabled()
    {
        return sharingEnabled;
    }

    public final String getAnalyticsType()
    {
        return analyticsType;
    }

    public final String getAnalyticsKey()
    {
        return analyticsKey;
    }

    public final String getAnalyticsOmnitureServer()
    {
        return analyticsOmnitureServer;
    }

    public final boolean isTestDevice()
    {
        return testDevice;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getUserId()
    {
        return userId;
    }

    public final String getCurrentIssue()
    {
        return currentIssue;
    }
}
