/*
 * dialog is the TitledDialog style, shared with StringIds.dialogStyle.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Styles.
 */
public final class StyleIds
{
    public static final int dialog = R.style.TitledDialog;
}
