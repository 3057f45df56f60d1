/*
 * Dimension resource ids. The size each one resolves to depends on the resource qualifiers in
 * effect, and the drawer has separate ids for its landscape and portrait heights.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Dimension resources.
 */
public final class DimenIds
{
    public static final int THUMBNAIL_HEIGHT = R.dimen.thumbnail_height;
    public static final int THUMBNAIL_WIDTH = R.dimen.thumbnail_width;
    public static final int drawerHeightLandscape = R.dimen.drawer_height_landscape;
    public static final int drawerHeightPortrait = R.dimen.drawer_height_portrait;
    public static final int popoverWidth = R.dimen.popover_width;
    public static final int progressTextSize = R.dimen.progress_text_size;
}
