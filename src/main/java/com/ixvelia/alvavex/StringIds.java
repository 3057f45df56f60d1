/*
 * String and style resource ids for the delivery, issue update, version and open-issue alerts, for
 * the download and purchase confirmations, for the library's buy, read, resume and download
 * labels, and for the dialog themes. Several fields share one resource, so editing that resource
 * changes every alias at once.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Strings of the app's dialogs and library, and the styles those dialogs use.
 */
public final class StringIds
{
    public static final int DELIVERY_ERROR_MESSAGE = R.string.delivery_error_message;
    public static final int DELIVERY_ERROR_TITLE = R.string.delivery_error_title;
    public static final int DELIVERY_FAILED_MESSAGE = R.string.delivery_failed_message;
    public static final int DELIVERY_FAILED_TITLE = R.string.delivery_failed_title;
    public static final int ISSUE_UPDATE_FAILED_MESSAGE = R.string.issue_update_failed_message;
    public static final int ISSUE_UPDATE_FAILED_TITLE = R.string.issue_update_failed_title;
    /**
     * The MIB_VERSION pair is the same two strings that TextIds exposes as
     * unsupportedVersionMessage and unsupportedVersionTitle.
     */
    public static final int MIB_VERSION_MESSAGE = R.string.mib_version_message;
    public static final int MIB_VERSION_TITLE = R.string.mib_version_title;
    /**
     * NEUTRAL_BUTTON_TEXT and OK_BUTTON both resolve to the ok string, the same one as TextIds.ok.
     */
    public static final int NEUTRAL_BUTTON_TEXT = R.string.ok;
    public static final int OK_BUTTON = R.string.ok;
    public static final int OPEN_ISSUE_MESSAGE = R.string.open_issue_message;
    public static final int OPEN_ISSUE_NEGATIVE = R.string.open_issue_negative;
    public static final int OPEN_ISSUE_POSITIVE = R.string.open_issue_positive;
    public static final int OPEN_ISSUE_TITLE = R.string.open_issue_title;
    public static final int buy = R.string.buy;
    public static final int confirmDone = R.string.confirm_done;
    public static final int confirmDownloadButton = R.string.confirm_download_button;
    public static final int confirmDownloadMessage = R.string.confirm_download_message;
    public static final int confirmDownloadTitle = R.string.confirm_download_title;
    public static final int confirmMessage = R.string.confirm_message;
    public static final int confirmNegative = R.string.confirm_negative;
    public static final int confirmPositive = R.string.confirm_positive;
    public static final int confirmTitle = R.string.confirm_title;
    public static final int downloadLabel = R.string.download_label;
    public static final int importingFormat = R.string.importing_format;
    public static final int loading = R.string.loading;
    public static final int purchased = R.string.purchased;
    public static final int readLabel = R.string.read_label;
    public static final int resumeLabel = R.string.resume_label;
    /**
     * From here on the fields are style ids, not strings, so they must be passed where a theme or
     * style id is expected.
     */
    public static final int STARTUP_DIALOG_STYLE = R.style.StartupDialog;
    public static final int FULLSCREEN_VIDEO_STYLE = R.style.FullscreenVideo;
    /**
     * kindleFireDialogTheme, kindleFireStyle and popupDialog all name the PopupDialog style, so
     * one change to that style affects all three.
     */
    public static final int kindleFireDialogTheme = R.style.PopupDialog;
    public static final int kindleFireStyle = R.style.PopupDialog;
    public static final int popupDialog = R.style.PopupDialog;
    /**
     * playlistDialog and dialogStyle share TitledDialog with StyleIds.dialog.
     * LayoutIds.playlistDialog has the same name but is a layout id, not a style.
     */
    public static final int playlistDialog = R.style.TitledDialog;
    public static final int dialogStyle = R.style.TitledDialog;
}
