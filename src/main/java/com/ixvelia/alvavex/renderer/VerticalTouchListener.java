/*
 * Shared touch handler that feeds each event to the controller's gesture detector. When the
 * detector does not consume a finger lift, it records the scroll offset and starts the 100 ms
 * settle poll. Returning false lets the touched view handle the event itself, so scrolling still
 * works.
 */
package com.ixvelia.alvavex.renderer;

import android.view.MotionEvent;
import android.view.View;

final class VerticalTouchListener implements View.OnTouchListener
{

    VerticalTouchListener(VerticalViewController c)
    {
        owner = c;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean isTouchEvent = true;
        if (!owner.gestureDetector.onTouchEvent(motionevent))
        {
            if (motionevent.getAction() == MotionEvent.ACTION_UP)
            {
                owner.settleScrollY = owner.scrollView.getScrollY();
                owner.host.handler.postDelayed(owner.scrollSettleTask, 100L);
            }
            isTouchEvent = false;
        }
        return isTouchEvent;
    }

    final VerticalViewController owner;
}
