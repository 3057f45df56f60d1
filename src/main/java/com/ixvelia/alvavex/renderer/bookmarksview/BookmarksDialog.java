/*
 * Pop-over that lists the favourite verticals from appInstance, with their thumbnails, under a
 * header row. One dialog is kept in a static field and reused, so its adapter is built only once,
 * from the favourites and thumbnails that appInstance returns at first creation. Each time the
 * view is built, the adapter is sorted with OrderComparator and item clicks go to
 * BookmarkItemClickListener.
 */
package com.ixvelia.alvavex.renderer.bookmarksview;

import android.os.Bundle;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.renderer.PopOverDialog;
import com.ixvelia.alvavex.sort.OrderComparator;

public class BookmarksDialog extends PopOverDialog {
    private static BookmarksDialog instance = null;

    BookmarksAdapter adapter;

    private BookmarksDialog(Context context) {
        super(context);
        adapter = new BookmarksAdapter(context, appInstance.getFavourites(),
                appInstance.getThumbnails());
    }

    /**
     * Only the first call uses context; later calls return the existing dialog and ignore their
     * argument. getInstance returns null until then.
     */
    public static BookmarksDialog create(Context context) {
        // Singleton: created once, then reused.
        if (instance == null) {
            instance = new BookmarksDialog(context);
        }
        return instance;
    }

    public static BookmarksDialog getInstance() {
        return instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView bookmarkHolder = (ListView) inflater.inflate(LayoutIds.bookmarksList, null);
        View bookmarksTitle = inflater.inflate(LayoutIds.bookmarksHeader, null);
        // The header is added as non-selectable, which shifts item positions by one for the click
        // listener.
        bookmarkHolder.addHeaderView(bookmarksTitle, null, false);
        bookmarkHolder.setAdapter(adapter);
        // Sorting after setAdapter reorders the rows on every view creation; thumbnails still
        // match because the adapter finds them by order.
        adapter.sort(new OrderComparator());

        bookmarkHolder.setOverScrollMode(View.OVER_SCROLL_NEVER);

        bookmarkHolder.setTextFilterEnabled(true);
        bookmarkHolder.setOnItemClickListener(new BookmarkItemClickListener(this));

        return inflateWithContent(inflater, container, bookmarkHolder);
    }


}
