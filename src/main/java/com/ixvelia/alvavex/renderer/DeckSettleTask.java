/*
 * Posted 300 ms after a deck page change. If the deck is not snapped, the controller's page
 * reverts to the previous one; otherwise media states and visible slides are updated.
 */
package com.ixvelia.alvavex.renderer;

final class DeckSettleTask implements Runnable
{

    DeckSettleTask(VerticalViewController c)
    {
        owner = c;
    }

    @Override
    public final void run()
    {
        if (!owner.deckView.isSnapped())
        {
            owner.currentPage = owner.previousPage;
        }
        else
        {
            owner.updateMediaStates(1);
            owner.animateDeck(false);
        }
    }

    final VerticalViewController owner;
}
