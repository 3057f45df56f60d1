/*
 * Resource ids, not the values themselves, of the username and password for issue downloads.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Credentials of the issue downloads.
 */
public final class StringResourceIds
{
    public static final int AUTH_PASSWORD = R.string.auth_password;
    public static final int AUTH_USERNAME = R.string.auth_username;
}
