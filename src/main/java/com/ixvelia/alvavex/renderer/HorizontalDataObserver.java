/*
 * Reacts to adapter changes of a HorizontalListView by flagging new data, resetting the empty
 * view, and asking the view to redraw and lay out again.
 */
package com.ixvelia.alvavex.renderer;

import android.database.DataSetObserver;

final class HorizontalDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalDataObserver(HorizontalListView view) {
        listView = view;
    }

    @Override
    public final void onChanged() {
        // Locks on the list view, the same monitor the gesture listener holds while it changes
        // scrollX.
        synchronized (listView) {
            listView.dataChanged = true;
        }
        listView.setEmptyView(listView.getEmptyView());
        listView.invalidate();
        listView.requestLayout();
    }

    @Override
    public final void onInvalidated() {
        listView.relayout();
        listView.invalidate();
        listView.requestLayout();
    }
}
