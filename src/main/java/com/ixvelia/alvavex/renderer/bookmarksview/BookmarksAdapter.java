/*
 * Binds bookmarked verticals to list rows, each showing a thumbnail and the vertical's name. Rows
 * are inflated once and then recycled through a BookmarkViewHolder stored as the view's tag. Each
 * thumbnail is looked up by the vertical's order rather than by row position, so sorting the
 * adapter keeps each picture with its name.
 */
package com.ixvelia.alvavex.renderer.bookmarksview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.model.Vertical;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the bookmarks list
 *
 */
public final class BookmarksAdapter extends ArrayAdapter {

    /**
     * Static, so each new adapter replaces the inflater used by every instance with one built from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    private List items;
    private final ArrayList thumbnails;

    public BookmarksAdapter(Context applicationContext, List items,
            ArrayList thumbnails) {
        super(applicationContext, LayoutIds.bookmarkItem,
                ViewIds.bookmarkTitle, items);
        inflater = LayoutInflater.from(applicationContext);
        this.items = items;
        this.thumbnails = thumbnails;
    }

    /**
     * Orders are 1-based: a vertical with order 3 shown at row 0 reads thumbnails.get(2), so
     * orders must run from 1 to thumbnails.size() or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        BookmarkViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.bookmarkItem, null);

            holder = new BookmarkViewHolder(this);

            holder.thumbnail = (ImageView) convertView
                    .findViewById(ViewIds.bookmarkThumbnail);
            holder.title = (TextView) convertView
                    .findViewById(ViewIds.bookmarkTitle);

            convertView.setTag(holder);
        } else {
            // recycle views (optimization)
            holder = (BookmarkViewHolder) convertView.getTag();
        }

        // Set the bookmark item according to the current row in the vertical order
        Vertical bookmarkListItem = (Vertical) getItem(position);
        // retrieve the bitmap corresponding to this bookmark
        Bitmap bookmarkThumbnail = (Bitmap) thumbnails.get(bookmarkListItem
                .getVerticalOrder()-1);
        // Set the bitmap for the view
        holder.thumbnail.setImageBitmap(bookmarkThumbnail);

        // Set the name of the vertical
        holder.title.setText(bookmarkListItem.getName());

        return convertView;
    }

}
