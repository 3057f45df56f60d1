/*
 * When run, reports the stored page index to the deck's page listener, but only if that page is
 * still current and a listener is set.
 */
package com.ixvelia.alvavex.renderer;

final class DeckPageTask
    implements Runnable
{

    DeckPageTask(DeckView deckview, int i)
    {
        view = deckview;
        index = i;
    }

    @Override
    public final void run()
    {
        if(index == view.currentPage && view.pageListener != null)
        {
            view.pageListener.onPageSelected(index);
        }
    }

    final int index;
    final DeckView view;
}
