/*
 * A vertical pager. onLayout stacks the children top to bottom, and a mostly vertical drag scrolls
 * the content within its bounds. On release, the view snaps to a page whose height comes from the
 * controller's current issue, animated by a Scroller that computeScroll advances each frame.
 * scrollOffset mirrors getScrollY. snapToScreen sets currentPage, notifies the page listener and
 * posts a DeckPageTask for when the animation ends.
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

public class DeckView extends ViewGroup {
	private Scroller scroller;
	private int scrollOffset;
	int currentPage;
	private VelocityTracker velocityTracker;
	/**
	 * Used as a flag: 1 while a vertical drag is being intercepted, otherwise 0.
	 */
	private int isDragging;
	private int touchSlop;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Horizontal travel in pixels beyond which a move is never treated as a vertical drag.
	 */
	private int horizontalSlopLimit;
	PageChangeListener pageListener;

	public DeckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollOffset = 0;
		currentPage = 0;
		isDragging = 0;
		touchSlop = 0;
		horizontalSlopLimit = 100;
		pageListener = null;
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public DeckView(Context context) {
		super(context);
		scrollOffset = 0;
		currentPage = 0;
		isDragging = 0;
		touchSlop = 0;
		horizontalSlopLimit = 100;
		pageListener = null;
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public final void setPageListener(PageChangeListener listener) {
		pageListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once intercepting, every later move goes straight to onTouchEvent.
		if (action == MotionEvent.ACTION_MOVE && isDragging != 0) {
			return true;
		}

		float x = ev.getX();
		float y = ev.getY();

		switch (action) {
			case MotionEvent.ACTION_MOVE:
				int dy = (int) Math.abs(y - lastTouchY);
				int dx = (int) Math.abs(lastTouchX - x);
				// With touchSlop 16: dx 5 and dy 20 gives 1, so the move is intercepted; dx 30 and
				// dy 20 gives 0; dx 120 always gives 0; dx 5 and dy 10 keeps the previous value.
				isDragging = dx > dy || dx > horizontalSlopLimit ? 0 : (dy > touchSlop) ? 1 : isDragging;
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
				lastTouchY = y;
				// A down while a snap is still animating is intercepted at once, so the user can
				// catch the moving page.
				isDragging = (scroller.isFinished() ? 0 : 1);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isDragging = 0;
				break;
		}

		return isDragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				lastTouchX = x;
				lastTouchY = y;
				break;

			case MotionEvent.ACTION_MOVE:
				int deltaX = (int) (lastTouchX - x);
				int deltaY = (int) (lastTouchY - y);
				lastTouchX = x;
				lastTouchY = y;
				// Only moves that are more vertical than horizontal scroll. A negative deltaY
				// (finger moving down) scrolls up, clamped at the top: with scrollOffset 30 and
				// deltaY -50, the view scrolls by -30.
				if (Math.abs(deltaX) < Math.abs(deltaY)) {

					if (deltaY < 0) {
						if (scrollOffset > 0) {
							scrollBy(0, Math.max(-scrollOffset, deltaY));
						}
					}
					else if (deltaY > 0) {
						final View lastChild = getChildAt(getChildCount() - 1);
						if (lastChild != null) {
							// The room left before the last child's bottom reaches the view's
							// bottom edge, which caps downward scrolling.
							final int availableToScroll = lastChild.getBottom() - scrollOffset - getHeight();
							if (availableToScroll > 0) {
								scrollBy(0, Math.min(availableToScroll, deltaY));
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Velocity is measured in pixels per second. Positive means a downward fling,
				// which goes to the previous page; below -1000 goes to the next page.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				if (velocity > 1000 && currentPage > 0)
					snapToScreen(currentPage - 1);
				else if (velocity < -1000 && currentPage < getChildCount() - 1)
					snapToScreen(currentPage + 1);
				else {
					int pageHeight = ElMorroViewController.getInstance().getIssue().getPageHeight();
					// Rounds to the nearest page: with pageHeight 800 and scrollOffset 1300, (1300
					// + 400) / 800 = 2.
					int whichPageToGo = (scrollOffset + pageHeight / 2) / pageHeight;
					Log.d("DeckView", "snapToDestination " + pageHeight + ", " + scrollOffset + ", " + whichPageToGo);
					snapToScreen(whichPageToGo);
				}

				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				isDragging = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				isDragging = 0;
				break;
		}

		// Keeps scrollOffset in sync after any scrollBy above.
		scrollOffset = getScrollY();

		return true;
	}

	/**
	 * currentPage is updated even when no scroll is needed. If newY already equals scrollOffset,
	 * neither the listener nor the task fires. The height value is only logged. pageListener must
	 * be set beforehand, because it is dereferenced without a check.
	 */
	public final void snapToScreen(int whichPageToGo) {
		currentPage = whichPageToGo;
		final int height = ElMorroViewController.getInstance().getScreenHeight();
		final int pageHeight = ElMorroViewController.getInstance().getIssue().getPageHeight();
		final int newY = pageHeight * whichPageToGo;
		Log.d("DeckView", "snapToScreen " + whichPageToGo + ", " + height + ", " + pageHeight + ", " + newY);
		if (newY != scrollOffset) {
			int duration = 300;

			final int delta = newY - scrollOffset;
			scroller.startScroll(0, scrollOffset, 0, delta, duration);

			invalidate();
			pageListener.onPageScrolled(whichPageToGo);
			DeckPageTask task = new DeckPageTask(this, whichPageToGo);
			// The delay equals the scroll duration, so the task runs roughly when the animation
			// ends.
			ElMorroViewController.getInstance().handler.postDelayed(task, duration);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();

		int top = 0;
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childHeight = child.getMeasuredHeight();
				// Each visible child is placed at x 0 at its measured size, directly below the
				// previous one; GONE children take no space.
				child.layout(0, top, child.getMeasuredWidth(), top + childHeight);
				top += childHeight;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame moves to the Scroller's current y and requests
		// another frame.
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrY();
			scrollTo(0, scrollOffset);
			postInvalidate();
		}
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	/**
	 * False when there is no controller or issue; otherwise true only when the scroll position
	 * equals currentPage times the page height.
	 */
	public final boolean isSnapped() {
		if (ElMorroViewController.getInstance() == null || ElMorroViewController.getInstance().getIssue() == null) {
			return false;
		}

		final int newY = ElMorroViewController.getInstance().getIssue().getPageHeight() * currentPage;
		return newY == scrollOffset;
	}
}
