/*
 * One string resource id, for the store sync failure notice.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Toast messages.
 */
public final class MessageIds
{
    public static final int STORE_SYNC_FAILED = R.string.store_sync_failed;
}
