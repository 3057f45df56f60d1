/*
 * Pages horizontally between child views laid side by side, each at its measured width.
 * onInterceptTouchEvent decides when a mostly horizontal drag takes events away from the children.
 * onTouchEvent then scrolls by finger deltas, clamped to the content, and on release picks a page
 * by fling speed or by how far the view was dragged. snapToPage starts the Scroller, and
 * computeScroll applies it each frame and posts idleCheck once it stops. Two-finger gestures call
 * the controller's showPreviousMarked or showNextMarked instead of snapping.
 */
package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Main container that is responsible for horizontal scrolling between vertical
 * pages. Scrolling is handled by smooth scrolling using Scroller class which
 * keeps track of current position
 */
public class IssueView extends ViewGroup {

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Target page. It is set by the snap methods as soon as they are called, before the animation
     * finishes.
     */
    int currentPage = 0;
    private int touchSlop;
    /**
     * Shared by the intercept and touch handlers, so a drag continues from wherever interception
     * began.
     */
    private float lastX, lastY;
    /**
     * Decided anew on every move event, so the pointer count of the last move decides the release.
     */
    private boolean multiTouch;
    /*
     * Posted with a 400 ms delay once the scroller has finished scrolling.
     */
    private final Runnable idleCheck = new IssueScrollRunnable(this);
    /**
     * Mirrors getScrollX(); onTouchEvent and computeScroll keep it in sync after each scroll.
     */
    int currentScrollX = 0;
    /**
     * Used as a flag: 0 means not dragging and 1 means dragging.
     */
    private int dragging = 0;

    public IssueView(Context context) {
        super(context);
        init(context);
    }

    public IssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a drag has started, moves are taken at once, without checking direction again.
        if ((action == MotionEvent.ACTION_MOVE) && (dragging != 0)) {
            return true;
        }

        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // A touch that lands while the scroller is still moving starts a drag at once, so
                // the finger catches the moving pages.
                dragging = scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                multiTouch = false;
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                final int dxAbs = (int) Math.abs(x - lastX);
                int dyAbs = (int) Math.abs(lastY - y);
                // With touchSlop 16, dx 30 and dy 20 starts a drag, while dx 30 and dy 40 leaves
                // the event to the children. Any dy over 100 also cancels the drag.
                if (dyAbs > dxAbs) {
                    dragging = 0;
                } else if (dyAbs > 100) {
                    dragging = 0;
                } else {
                    boolean xMoved = dxAbs > touchSlop;
                    if (xMoved) {
                        dragging = 1;
                    }
                }
                break;
        }

        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained lazily and recycled on ACTION_UP, so each gesture samples only its own
        // movement.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                ElMorroViewController.getInstance().getCurrentSlide().hideScrollbar();
                if (event.getPointerCount() == 2) {
                    multiTouch = true;
                } else {
                    multiTouch = false;
                }
                int dx;
                int dy;
                // Positive when the finger moves left, which scrolls the content to the right.
                dx = (int) (lastX - x);
                dy = (int) (lastY - y);
                lastX = x;
                lastY = y;

                if (Math.abs(dy) < Math.abs(dx)) {
                    if (dx < 0) { // user scrolls to the left
                        if (currentScrollX > 0) {
                            // Clamps so the scroll never goes below 0; currentScrollX 50 and dx
                            // -80 scroll by only -50.
                            dx = Math.max(-currentScrollX, dx);
                            scrollBy(dx, 0);
                        }
                    } else if (dx > 0) {
                        int availableToScroll = 0;
                        if (getChildCount() > 0) {
                            View lastChild = getChildAt(getChildCount() - 1);
                            // Room left before the last child's right edge reaches the view's
                            // edge; right edge 3000, scroll 1900 and width 800 leave 300, so a dx
                            // of 500 becomes 300.
                            availableToScroll = lastChild.getRight() - currentScrollX - getWidth();
                        }

                        if (availableToScroll > 0) {
                            dx = Math.min(availableToScroll, dx);
                            scrollBy(dx, 0);
                        }
                    }

                    if (ElMorroViewController.getInstance().getHud() != null) {
                        ElMorroViewController.getInstance().getHud().show();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                ElMorroViewController.getInstance().getCurrentSlide().showScrollbar();

                // Units of 1000 give pixels per second, which is what the ±500 thresholds compare
                // against.
                velocityTracker.computeCurrentVelocity(1000);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                boolean handled = false;

                // Positive velocity means the finger moved right, toward the previous page.
                if ((initialVelocity > 500) && (currentPage > 0)) {
                    if (!multiTouch) {
                        snapToPage(currentPage - 1);
                        handled = true;
                    } else {
                        ElMorroViewController.getInstance().showPreviousMarked();
                        handled = true;
                    }
                } else if ((initialVelocity < -500)
                        && (currentPage < (getChildCount() - 1))) {
                    if (!multiTouch) {
                        snapToPage(currentPage + 1);
                        handled = true;
                    } else {
                        ElMorroViewController.getInstance().showNextMarked();
                        handled = true;
                    }
                }

                if (!handled) {
                    // lets see what page we wanna go to
                    int width = getWidth();
                    int page = currentPage;

                    // A drag must pass a quarter of a page to change pages. With width 800 and
                    // page 2 at 1600, a scroll of 1500 gives (200+1500)/800 = 2 and stays, and
                    // 1300 gives 1. Going forward, 1700 gives (600+1700)/800 = 2 and 1900 gives 3.
                    int scrollXOffset = currentScrollX - (page * width) < 0
                            ? (int) (width * 0.25)
                            : (int) (width * 0.75);

                    page = (scrollXOffset + currentScrollX) / width;

                    if (multiTouch) {
                        if (page != currentPage) {
                            if (page < currentPage) {
                                ElMorroViewController.getInstance().showPreviousMarked();
                            } else {
                                ElMorroViewController.getInstance().showNextMarked();
                            }
                        } else {
                            snapToPage(page);
                        }
                    } else {
                        snapToPage(page);
                    }
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                dragging = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                break;
        }
        // Synced after every event, because scrollBy changes the real scroll position.
        currentScrollX = getScrollX();
        return true;
    }

    /**
     * Animates over 300 ms to page times the smaller of screen and page width; screen 800, page
     * 1024 and page 3 give 2400. currentPage is set even when no scroll is needed, but the HUD and
     * updateSlideStates are then skipped.
     */
    public final void snapToPage(int page) {
        currentPage = page;
        int screenRealWidth = ElMorroViewController.getInstance()
                .getScreenWidth();
        int displayPageWidth = ElMorroViewController.getInstance()
                .getPageWidth();
        int smallestWidth = screenRealWidth < displayPageWidth ? screenRealWidth
                : displayPageWidth;
        int desiredScrollPosition = page * smallestWidth;
        Log.d("IssueView", "snapToScreen " + page + ", " + screenRealWidth
                + ", " + displayPageWidth + ", " + desiredScrollPosition);

        if (desiredScrollPosition != currentScrollX) {
            int dx = desiredScrollPosition - currentScrollX;
            scroller.startScroll(currentScrollX, 0, dx, 0, 300);
            ElMorroViewController.getInstance().setHudProgress(page);
            ElMorroViewController.getInstance().updateSlideStates(page,
                    ElMorroViewController.getInstance().getCurrentIndex());
            invalidate();
        }
    }

    /**
     * Same target as snapToPage, but jumps in zero time and does not call updateSlideStates.
     */
    public final void snapToPageNoDelay(int page) {
        currentPage = page;
        int screenRealWidth = ElMorroViewController.getInstance()
                .getScreenWidth();
        int displayPageWidth = ElMorroViewController.getInstance()
                .getPageWidth();
        int smallestWidth = screenRealWidth < displayPageWidth ? screenRealWidth
                : displayPageWidth;
        int desiredScrollPosition = page * smallestWidth;
        Log.d("IssueView", "snapToScreenNoDelay " + page + ", "
                + screenRealWidth + ", " + displayPageWidth + ", "
                + desiredScrollPosition);

        if (desiredScrollPosition != currentScrollX) {
            int distance = desiredScrollPosition - currentScrollX;
            scroller.startScroll(currentScrollX, 0, distance, 0, 0);
            ElMorroViewController.getInstance().setHudProgress(page);
            invalidate(); // Redraw the layout
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                // Children are placed from x 0 in order with no gaps, all at top 0. GONE children
                // take no space.
                child.layout(childLeft, 0, childLeft + childWidth,
                        child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child gets this view's own measure specs, so every page can be as large as the
            // container.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing. While the scroller runs, scrollTo and postInvalidate keep frames
        // coming. Each draw with the scroller idle posts idleCheck again, once the controller
        // exists.
        if (scroller.computeScrollOffset()) {
            currentScrollX = scroller.getCurrX();
            scrollTo(currentScrollX, 0);
            postInvalidate();
        } else {
            if (ElMorroViewController.isCreated()) {
                ElMorroViewController.getInstance().handler.postDelayed(idleCheck, 400);
            }
        }
    }

    public final boolean isSettled() {
        // Compares against currentPage times this view's width; page 2 at width 800 is settled
        // only at scroll 1600.
        if ((currentPage * getWidth()) == currentScrollX) {
            return true;
        } else {
            return false;
        }
    }
}
