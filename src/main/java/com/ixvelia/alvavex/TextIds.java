/*
 * String resource ids for the reader's about, download, offline, open-link, reset, resume, share
 * and sync dialogs, with their yes, no, ok and cancel buttons and the version and device labels.
 * Each is only an id and must be resolved through a Context before it is shown.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Strings of the reader's dialogs.
 */
public final class TextIds
{
    public static final int aboutTitle = R.string.about_title;
    public static final int alreadyDownloadingMessage = R.string.already_downloading_message;
    public static final int alreadyDownloadingTitle = R.string.already_downloading_title;
    public static final int appVersionLabel = R.string.app_version_label;
    public static final int buildVersionLabel = R.string.build_version_label;
    public static final int cancel = R.string.cancel;
    public static final int deviceIdLabel = R.string.device_id_label;
    public static final int downloaderBusyMessage = R.string.downloader_busy_message;
    public static final int downloaderBusyTitle = R.string.downloader_busy_title;
    public static final int mibVersionLabel = R.string.mib_version_label;
    public static final int no = R.string.no;
    public static final int offlineMessage = R.string.offline_message;
    public static final int offlineTitle = R.string.offline_title;
    /**
     * ok is the same string as StringIds.OK_BUTTON and StringIds.NEUTRAL_BUTTON_TEXT.
     */
    public static final int ok = R.string.ok;
    public static final int openLinkMessage = R.string.open_link_message;
    public static final int openLinkTitle = R.string.open_link_title;
    public static final int reset = R.string.reset;
    public static final int resumeDownloadMessage = R.string.resume_download_message;
    public static final int resumeDownloadTitle = R.string.resume_download_title;
    public static final int shareChooserTitle = R.string.share_chooser_title;
    public static final int shareSubject = R.string.share_subject;
    public static final int syncMessage = R.string.sync_message;
    public static final int syncTitle = R.string.sync_title;
    /**
     * These two reuse the mib_version strings that StringIds also exposes, so both classes show
     * identical text.
     */
    public static final int unsupportedVersionMessage = R.string.mib_version_message;
    public static final int unsupportedVersionTitle = R.string.mib_version_title;
    public static final int yes = R.string.yes;
}
