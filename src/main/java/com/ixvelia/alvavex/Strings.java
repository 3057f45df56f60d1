/*
 * loadingMessage shares the loading string with StringIds.loading.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Strings of the model's progress dialog.
 */
public final class Strings
{
    public static final int loadingMessage = R.string.loading;
}
