/*
 * When run, snaps the issue view straight to the controller's current index, and does nothing if
 * that index falls outside the slide view list.
 */
package com.ixvelia.alvavex.renderer;

final class PageSelectTask
    implements Runnable
{

	PageSelectTask(ElMorroViewController issuecontroller)
    {
        controller = issuecontroller;
    }

	@Override
	public final void run()
    {
        int currentIndex = controller.currentIndex;
        if(currentIndex >= 0 && currentIndex < controller.slideViews.size())
        {
            controller.issueView.snapToPageNoDelay(currentIndex);
        }
    }

	final ElMorroViewController controller;
}
