/*
 * Turns gestures from a GestureDetector into actions on a HorizontalListView. A touch-down stops
 * any scroll, a fling hands the horizontal velocity to the view, and a drag adds to its scrollX
 * offset. Taps and long presses are matched to the child under the finger and reported to the
 * view's item listeners as adapter positions. The listeners and the adapter are read directly from
 * the view's fields.
 */
package com.ixvelia.alvavex.renderer;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HorizontalListView listView;

    HorizontalGestureListener(HorizontalListView view) {
        listView = view;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return listView.stopScroll();
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return listView.fling(velocityX);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        synchronized (listView) {
            // distanceX is the previous x minus the current x, so dragging the finger left gives a
            // positive value and raises scrollX; the cast drops any fraction.
            listView.scrollX += (int) distanceX;
        }
        listView.requestLayout();
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            rect.set(left, child.getTop(), right, child.getBottom());
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                if (listView.itemClickListener != null) {
                    // Child i maps to adapter position leftVisibleIndex + 1 + i; for example, with
                    // leftVisibleIndex 4, the third child (i = 2) is position 7. Both the click
                    // listener and the selection listener receive it.
                    listView.itemClickListener.onItemClick(listView, child, listView.leftVisibleIndex + 1 + i,
                            listView.adapter.getItemId(listView.leftVisibleIndex + 1 + i));
                }
                if (listView.itemSelectedListener != null) {
                    listView.itemSelectedListener.onItemSelected(listView, child, listView.leftVisibleIndex + 1 + i,
                            listView.adapter.getItemId(listView.leftVisibleIndex + 1 + i));
                }
                // Stops at the first child that contains the tap; the method returns true even
                // when no child is hit.
                break;
            }
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        Rect rect = new Rect();
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            rect.set(left, child.getTop(), right, child.getBottom());
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                if (listView.itemLongClickListener != null) {
                    listView.itemLongClickListener.onItemLongClick(listView, child, listView.leftVisibleIndex + 1 + i,
                            listView.adapter.getItemId(i + (listView.leftVisibleIndex + 1)));
                }
                return;
            }
        }
    }
}
