/*
 * Drawable resource ids for logos, placeholders, page dots, a label and button backgrounds.
 * confirmDialogIcon and dialogIcon both name dialog_icon, so replacing that drawable changes both
 * icons; giving them different images needs a second drawable resource.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Drawable resources.
 */
public final class DrawableIds
{
    public static final int appLogo = R.drawable.app_logo;
    public static final int confirmDialogIcon = R.drawable.dialog_icon;
    public static final int coverPlaceholder = R.drawable.cover_placeholder;
    public static final int defaultThumbnail = R.drawable.default_thumbnail;
    public static final int dialogIcon = R.drawable.dialog_icon;
    public static final int dotActive = R.drawable.dot_active;
    public static final int dotInactive = R.drawable.dot_inactive;
    public static final int downloadButtonBackground = R.drawable.download_button_background;
    public static final int labelBackground = R.drawable.label_background;
    public static final int libraryLogo = R.drawable.library_logo;
    public static final int readButtonBackground = R.drawable.read_button_background;
}
