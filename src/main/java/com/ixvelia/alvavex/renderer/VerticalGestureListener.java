/*
 * Turns gestures on a vertical into actions. A single tap is hit-tested against the tower's
 * hotspots and then against the deck. A link hit goes to the host. Otherwise the top-right corner
 * toggles the dog-ear, the edge zones jump to the first page or ask the host for the previous or
 * next item, and a tap in the middle toggles the drawer. A double tap may hide or show the tower,
 * and a long press toggles the drawer.
 */
package com.ixvelia.alvavex.renderer;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.model.ClickableArea;

final class VerticalGestureListener extends
        GestureDetector.SimpleOnGestureListener
{

    VerticalGestureListener(VerticalViewController c)
    {
        owner = c;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionevent)
    {
        // Only when getTowerAndDeck returns 0 may a double tap toggle the tower, and
        // toggleScrollView applies its own double-tap check. The tap counts as consumed either
        // way.
        if (owner.vertical.getTowerAndDeck() == 0)
        {
            owner.toggleScrollView();
        }
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionevent)
    {
        boolean isEvent = false;
        Point point = new Point((int) motionevent.getX(),
                (int) motionevent.getY());
        if (owner.vertical != null)
        {
            ClickableArea area = null;
            boolean handled = false;

            if (owner.vertical.getTower() != null
                    && owner.hasScrollView())
            {
                // The tower is tested in scrolled content coordinates, so a tap at y 200 with a
                // scroll offset of 1500 is tested at y 1700.
                Point modPoint = new Point(point.x,
                        point.y + owner.scrollView.getScrollY());
                area = owner.vertical.getTower()
                        .hitTestHotspot(modPoint, owner.contentLayout);

                if (area == null)
                {
                    // When no tower hotspot matches, the deck is tried with the unshifted screen
                    // point on the current page.
                    area = owner.vertical.getDeck().hitTest(point,
                            owner.deckView, owner.currentPage);
                }
            }
            else
            {
                // Without a visible tower, only the deck is tested.
                area = owner.vertical.getDeck().hitTest(point,
                        owner.deckView, owner.currentPage);
            }

            if (area != null)
            {
                handled = owner.host.handleLink(area,
                        owner.vertical.isVerticalToc());
            }

            // A tap in the top-right corner toggles the dog-ear.
            int screenWidth = owner.host.getScreenWidth();
            // On a 1080-pixel-wide screen the corner is x above 980 and y below 100. The new
            // dog-ear state is saved through insert on the issue database and mirrored in the
            // favourites and the bookmark icon.
            if (!handled && point.x > screenWidth - 100 && point.y < 100)
            {
                owner.vertical.setDogEared(!owner.vertical.isDogEared());
                owner.vertical.insert(
                        IssueDatabase.getInstance().getDatabase());
                handled = true;
                if (owner.vertical.isDogEared())
                {
                    owner.host.addFavourite(owner.vertical);
                    owner.bookmarkIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    owner.host.removeFavourite(owner.vertical);
                    owner.bookmarkIcon.setVisibility(View.INVISIBLE);
                }
            }

            if (!handled)
            {
                // The 70-pixel edge zones are checked in the order top, left, right, so a tap in
                // the top-left corner goes to page 0 rather than back. Without a visible tower,
                // the deck also selects page 0 and the HUD dot is updated before the tower scroll.
                if (point.y < 70)
                {
                    if (!owner.hasScrollView())
                    {
                        owner.onPageSelected(0);
                        owner.onPageScrolled(0);
                    }
                    owner.scrollToPage(0);
                }
                else if (point.x < 70)
                {
                    owner.host.showPrevious();
                }
                else if (point.x > screenWidth - 70)
                {
                    owner.host.showNext();
                }
                else
                {
                    // Only a tap that misses every link, the corner and the edge zones reaches the
                    // drawer toggle below, and the return value reports just that case.
                    isEvent = true;
                }
            }
        }

        // An otherwise unhandled tap toggles the drawer.
        if (isEvent)
        {
            ElMorroViewController instance = ElMorroViewController
                    .getInstance();

            // The drawer can always be closed, but it opens only when the issue's long-press-only
            // setting is 0.
            if (instance.drawer.isOpened())
            {
                instance.closeDrawer();
                instance.setActionBarVisible(false);
            }
            else if (ElMorroViewController.getInstance().getIssue().getLongPressOnly() == 0)
            {
                instance.openDrawer();
            }
        }

        return isEvent;
    }

    @Override
    public final void onLongPress(MotionEvent motionevent)
    {
        // Unlike a single tap, a long press can open the drawer whatever the issue's
        // long-press-only setting.
        VerticalViewController.toggleDrawer();
    }

    final VerticalViewController owner;
}
