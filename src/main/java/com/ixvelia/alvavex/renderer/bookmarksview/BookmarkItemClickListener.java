package com.ixvelia.alvavex.renderer.bookmarksview;

import android.view.View;
import android.widget.AdapterView;

import com.ixvelia.alvavex.model.Vertical;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookmarksDialog dialog;
    BookmarkItemClickListener(BookmarksDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Position 0 is the non-selectable header, so clicks arrive from 1 and adapter item position
     * - 1 is the one tapped.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // The header row shifts the positions by one.
        if (BookmarksDialog.appInstance.selectById(((Vertical) dialog.adapter
                .getItem(position - 1)).getName())) {
            // Only act if the selection is successful.
            dialog.dismiss();

            BookmarksDialog.appInstance.onVerticalSelected();
        }
    }
}
