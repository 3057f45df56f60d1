/*
 * String resource ids for the reviewer screens: the login results, the link texts, the server and
 * signing-in titles, and the version labels. Being ids, each must be resolved through a Context
 * before use as text.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Strings of the reviewer screens.
 */
public final class UiStrings
{
    public static final int androidLabel = R.string.android_label;
    public static final int loginError = R.string.login_error;
    public static final int loginFailed = R.string.login_failed;
    public static final int loginSuccess = R.string.login_success;
    public static final int reviewDialogLink = R.string.review_dialog_link;
    public static final int reviewDialogOtherLink = R.string.review_dialog_other_link;
    public static final int reviewHelpLink = R.string.review_help_link;
    public static final int serverTitle = R.string.server_title;
    public static final int signingInTitle = R.string.signing_in_title;
    public static final int versionLabel = R.string.version_label;
}
