/*
 * AppSettings.requestJson resolves this id to set its connection's read timeout.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Integer settings of the service client.
 */
public final class IntegerResources
{
    public static final int readTimeout = R.integer.read_timeout;
}
