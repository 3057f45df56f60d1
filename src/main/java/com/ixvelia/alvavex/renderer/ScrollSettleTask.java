/*
 * Polls the tower's scroll offset every 100 ms until two reads match. Once the scroll has settled,
 * it snaps to a nearby block, syncs the deck page and media, and refreshes visible views after
 * large moves.
 */
package com.ixvelia.alvavex.renderer;

final class ScrollSettleTask implements Runnable
{

    ScrollSettleTask(VerticalViewController c)
    {
        owner = c;
    }

    @Override
    public final void run()
    {
        int scrollY = owner.scrollView.getScrollY();
        if (scrollY - owner.settleScrollY == 0)
        {
            owner.snapToNearestObject();
            if (owner.hasScrollView())
            {
                owner.updatePageFromScroll();
            }
            owner.updateMediaStates(1);
            // With the 1250 threshold, a move from offset 0 to 1300 refreshes the visible views,
            // but a move to 1200 does not.
            if (Math.abs(owner.lastScrollOffset - scrollY) > owner.scrollThreshold)
            {
                owner.updateTowerScroll();
                owner.lastScrollOffset = scrollY;
            }
        }
        else
        {
            owner.settleScrollY = scrollY;
            owner.host.handler.postDelayed(owner.scrollSettleTask, 100L);
        }
    }

    final VerticalViewController owner;
}
