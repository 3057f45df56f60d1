/*
 * Widget and menu item ids. Each is an R.id value that must be declared under the same name in the
 * layout or menu that uses it. A lookup for an id that the inflated layout lacks returns null
 * instead of failing. The upper-case names cover the content frame, the menu items and the video
 * and thumbnail views; the lower-case ones cover the widgets inside the reader, its dialogs and
 * its list cells.
 */
package com.ixvelia.alvavex;

import com.alvavex.generic.R;

/**
 * View and menu item ids.
 */
public final class ViewIds
{
    /**
     * The MENU_ ids are compared against the id of a selected menu item, so each must be unique
     * within its menu for the comparison to pick one action.
     */
    public static final int CONTENT_FRAME = R.id.content_frame;
    public static final int MENU_ABOUT = R.id.menu_about;
    public static final int MENU_BOOKMARKS = R.id.menu_bookmarks;
    public static final int MENU_HELP = R.id.menu_help;
    public static final int MENU_LIBRARY = R.id.menu_library;
    public static final int MENU_LIVE = R.id.menu_live;
    public static final int MENU_MANAGE_SUBSCRIPTIONS = R.id.menu_manage_subscriptions;
    public static final int MENU_PLAYLIST = R.id.menu_playlist;
    public static final int MENU_REVIEW = R.id.menu_review;
    public static final int MENU_REVIEW_HELP = R.id.menu_review_help;
    public static final int MENU_SHARE = R.id.menu_share;
    public static final int MENU_STORE = R.id.menu_store;
    public static final int MENU_TABLE_OF_CONTENTS = R.id.menu_table_of_contents;
    public static final int THUMBNAIL_IMAGE = R.id.thumbnail_image;
    /**
     * VIDEO_VIEW and videoView name the same id, so a lookup through either field returns the same
     * view.
     */
    public static final int VIDEO_VIEW = R.id.video_view;
    public static final int aboutText = R.id.about_text;
    public static final int accountMessage = R.id.account_message;
    public static final int accountWebView = R.id.account_web_view;
    public static final int androidVersionText = R.id.android_version_text;
    public static final int bookmarkThumbnail = R.id.bookmark_thumbnail;
    public static final int bookmarkTitle = R.id.bookmark_title;
    public static final int buildText = R.id.build_text;
    public static final int buyButton = R.id.buy_button;
    public static final int closeButton = R.id.close_button;
    public static final int deck = R.id.deck;
    public static final int dogEar = R.id.dog_ear;
    public static final int helpLink = R.id.help_link;
    public static final int hud = R.id.hud;
    public static final int ipText = R.id.ip_text;
    /**
     * issueBadge through issueTitle name the parts shown for one issue: badge, button, cover,
     * progress, status, subtitle and title.
     */
    public static final int issueBadge = R.id.issue_badge;
    public static final int issueButton = R.id.issue_button;
    public static final int issueCover = R.id.issue_cover;
    public static final int issueProgress = R.id.issue_progress;
    public static final int issueStatus = R.id.issue_status;
    public static final int issueSubtitle = R.id.issue_subtitle;
    public static final int issueTitle = R.id.issue_title;
    public static final int issueView = R.id.issue_view;
    /**
     * libraryGrid and libraryList, like storeGrid and storeList, are separate ids, so code must
     * look up the one that matches the grid or list layout it inflated.
     */
    public static final int libraryGrid = R.id.library_grid;
    public static final int libraryList = R.id.library_list;
    public static final int loginButton = R.id.login_button;
    public static final int loginInput = R.id.login_input;
    public static final int logoutButton = R.id.logout_button;
    public static final int otherLink = R.id.other_link;
    public static final int pageIndicator = R.id.page_indicator;
    public static final int passwordInput = R.id.password_input;
    /**
     * The playlist ids cover the list, the previous, play and next controls, and a seek bar with
     * position and duration texts. seekBar is a different id from playlistSeekBar, so a layout
     * must declare the one its code looks up.
     */
    public static final int playlistDuration = R.id.playlist_duration;
    public static final int playlistItemTitle = R.id.playlist_item_title;
    public static final int playlistList = R.id.playlist_list;
    public static final int playlistNext = R.id.playlist_next;
    public static final int playlistPlayToggle = R.id.playlist_play_toggle;
    public static final int playlistPosition = R.id.playlist_position;
    public static final int playlistPrevious = R.id.playlist_previous;
    public static final int playlistSeekBar = R.id.playlist_seek_bar;
    public static final int playlistTitle = R.id.playlist_title;
    public static final int popoverContent = R.id.popover_content;
    public static final int portText = R.id.port_text;
    public static final int positionLabel = R.id.position_label;
    public static final int reviewLink = R.id.review_link;
    public static final int rootLayout = R.id.root_layout;
    public static final int scrubber = R.id.scrubber;
    public static final int seekBar = R.id.seek_bar;
    public static final int slidingDrawer = R.id.sliding_drawer;
    public static final int storeGrid = R.id.store_grid;
    public static final int storeList = R.id.store_list;
    public static final int towerLayout = R.id.tower_layout;
    public static final int towerScroll = R.id.tower_scroll;
    /**
     * videoContainer, videoFrame and videoLayout are three distinct ids, so a lookup by one never
     * finds a view declared under another.
     */
    public static final int videoContainer = R.id.video_container;
    public static final int videoFrame = R.id.video_frame;
    public static final int videoLayout = R.id.video_layout;
    public static final int videoView = R.id.video_view;
}
