/*
 * AppSettings resolves these in its constructor into its app name, its package name and the static
 * service URL.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Settings that the service client reads.
 */
public final class StringResources
{
    public static final int appName = R.string.app_name;
    public static final int packageName = R.string.package_name;
    public static final int serviceBaseUrl = R.string.service_url;
}
