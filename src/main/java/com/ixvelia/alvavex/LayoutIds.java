/*
 * Layout resource ids for the main screen, the content fragment, the dialogs, the list and grid
 * cells and the video views. Library and store each have four layouts: a grid and a list version
 * of the dialog, and a grid and a list version of its item. Each field holds only the id, so
 * inflating one still needs a LayoutInflater and a parent.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * Layout resources.
 */
public final class LayoutIds
{
    public static final int CONTENT_FRAGMENT = R.layout.content_fragment;
    public static final int FULLSCREEN_VIDEO = R.layout.fullscreen_video;
    public static final int MAIN = R.layout.main;
    public static final int SCRUBBER_THUMBNAIL = R.layout.scrubber_thumbnail;
    public static final int STARTUP_DIALOG = R.layout.startup_dialog;
    public static final int aboutDialog = R.layout.about_dialog;
    public static final int bookmarkItem = R.layout.bookmark_item;
    public static final int bookmarksHeader = R.layout.bookmarks_header;
    public static final int bookmarksList = R.layout.bookmarks_list;
    public static final int embeddedVideo = R.layout.embedded_video;
    public static final int libraryDialogGrid = R.layout.library_dialog_grid;
    public static final int libraryDialogList = R.layout.library_dialog_list;
    public static final int libraryGridItem = R.layout.library_grid_item;
    public static final int libraryListItem = R.layout.library_list_item;
    public static final int myAccount = R.layout.my_account;
    public static final int playlistDialog = R.layout.playlist_dialog;
    public static final int playlistItem = R.layout.playlist_item;
    public static final int popoverDialog = R.layout.popover_dialog;
    public static final int popupVideo = R.layout.popup_video;
    public static final int resetDialog = R.layout.reset_dialog;
    public static final int reviewDialog = R.layout.review_dialog;
    public static final int reviewHelp = R.layout.review_help;
    public static final int reviewLoggedIn = R.layout.review_logged_in;
    public static final int storeDialogGrid = R.layout.store_dialog_grid;
    public static final int storeDialogList = R.layout.store_dialog_list;
    public static final int storeGridItem = R.layout.store_grid_item;
    public static final int storeListItem = R.layout.store_list_item;
    /**
     * tableOfContents has no layout of its own. It inflates vertical_view, the same resource as
     * verticalView, so editing that layout changes both screens.
     */
    public static final int tableOfContents = R.layout.vertical_view;
    public static final int verticalView = R.layout.vertical_view;
}
