/*
 * Every field is a string resource id. Even the flags ending in _enabled are string resources, so
 * their values come back as text, not as booleans. service_url is the same resource that
 * StringResources exposes as serviceBaseUrl.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * String settings of the app.
 */
public final class ConfigStrings
{
    public static final int download_enabled = R.string.download_enabled;
    public static final int notification_enabled = R.string.notification_enabled;
    public static final int product_name = R.string.product_name;
    public static final int publisher_name = R.string.publisher_name;
    public static final int service_name = R.string.service_name;
    public static final int service_url = R.string.service_url;
    public static final int service_version = R.string.service_version;
    public static final int sharing_enabled = R.string.sharing_enabled;
    public static final int store_enabled = R.string.store_enabled;
    public static final int tracking_enabled = R.string.tracking_enabled;
}
