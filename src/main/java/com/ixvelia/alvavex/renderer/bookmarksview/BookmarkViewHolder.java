package com.ixvelia.alvavex.renderer.bookmarksview;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one row of the bookmarks list.
 */
final class BookmarkViewHolder {
    /**
     * Filled when getView inflates a row; reused each time that row is recycled.
     */
    protected ImageView thumbnail;
    protected TextView title;

    final BookmarksAdapter adapter;

    BookmarkViewHolder(BookmarksAdapter adapter) {
        this.adapter = adapter;
    }
}
