/*
 * Lays out adapter item views in a horizontal row and scrolls them with a Scroller. Each onLayout
 * pass reads the scroller into scrollX, clamps it to between 0 and maxScrollX, and drops children
 * that have moved past either edge. It then asks the adapter for views to fill the gaps on both
 * sides and lays them out one after another from leftEdge. leftVisibleIndex and rightVisibleIndex
 * bracket the attached adapter positions, exclusive on both ends. setSelection and fling only set
 * up the scroller and trigger a layout; when targetPosition is set, onLayout rebuilds the row
 * around that position instead of shifting it. Layout, reset and scroller setup share these fields
 * under the object's lock.
 */
package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView
{
	 /**
	  * Held as a ListAdapter, so setAdapter throws ClassCastException for any other Adapter type.
	  */
	 protected ListAdapter adapter;
	 AdapterView.OnItemSelectedListener itemSelectedListener;
	 AdapterView.OnItemClickListener itemClickListener;
	 AdapterView.OnItemLongClickListener itemLongClickListener;
	
	
	public boolean enabled=true; 

	/**
	 * Adapter position just before the first attached child; -1 means nothing lies to the left,
	 * and getFirstVisiblePosition adds 1 back.
	 */
	int leftVisibleIndex = -1;
	
	/**
	 * Adapter position just after the last attached child; it is the next index fillRight
	 * requests.
	 */
	private int rightVisibleIndex=0;
	/**
	 * Stays unbounded until the last adapter item has been added and updateMaxScroll computes a
	 * real limit.
	 */
	private int maxScrollX=Integer.MAX_VALUE;

	/**
	 * X of the first attached child. It grows when a child leaves on the left, so the remaining
	 * children keep their place.
	 */
	private int leftEdge=0;
	
	/**
	 * Read and filled only while recycling is true; otherwise the adapter is always handed null as
	 * its convertView.
	 */
	private Queue recycledViews = new LinkedList();
	
	boolean dataChanged = false;
	
	private boolean centered=true;
	private boolean centerLayout=true;
	private boolean recycling=false;
	
	/**
	 * -1 means ordinary scrolling; any other value makes the next onLayout rebuild the row around
	 * that position.
	 */
	private int targetPosition=-1;
	
	private int childOffset;
	protected int scrollX;
	protected int prevScrollX;
	
	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The observer is unregistered from the old adapter before it is registered on the new
		// one, so it never listens to two data sets. The new adapter must not be null.
		ListAdapter oldAdapter = this.adapter;
		this.adapter = (ListAdapter) adapter;
		
		if (oldAdapter!=null) {
			oldAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter.registerDataSetObserver(dataSetObserver);
		
		// Clears all children and indices, so the new data is laid out from position 0.
		relayout();
		
		
	}
	
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}
	
	private synchronized void reset()
	{
		leftVisibleIndex=-1;
		rightVisibleIndex=0;
		
		if (centered)
		{
			// getWidth() is 0 before the first layout, so a reset from the constructor leaves
			// leftEdge at 0; with width 800 it becomes 400.
			leftEdge=getWidth()/2;
		} else {
			leftEdge=0;
		}
		
		prevScrollX=0;
		scrollX=0;
		maxScrollX=Integer.MAX_VALUE;
	}
	

	
	
	@Override
	public void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}
	
	@Override
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	@Override
	public View getSelectedView() {
		return null;
	}
	
	
	final synchronized void relayout()
	{
		reset();
		removeAllViewsInLayout();
		requestLayout();
	}
	
	@Override
	public synchronized void setSelection(int position) {
		
		if (adapter==null)
		{
			return;
		}
		
		View view;
		
		if (recycling)
		{
			// Only the width of this view is used. The target is computed as if every item had
			// that width.
			view = adapter.getView(position, (View)recycledViews.poll(), this);
		} else {
			view = adapter.getView(position, null, this);
		}

		
		if (view==null)
			return;
					
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		
			
			int childWidth = view.getMeasuredWidth();
			
			if (recycling)
			{
				recycledViews.offer(view);
			}
			
			targetPosition=position;
			
			// Stopping first and then computing the offset makes getCurrX report where the scroll
			// currently stands.
			scroller.forceFinished(true);
			scroller.computeScrollOffset();
			int startX = scroller.getCurrX();
			
			// Scrolls to the centre of the item; item width 200 and position 3 give 3*200+100 =
			// 700. A zero duration makes it a jump.
			int viewCenterX = childWidth*position+childWidth/2;
			scroller.startScroll(startX, 0, viewCenterX-startX, 0, 0);
			
			post(flingRunnable);
	}
	
	
	
	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}

		// viewPos -1 appends the child and 0 prepends it. Measuring AT_MOST the list's own size
		// caps every item at the view bounds.
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
		MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}
	
	
	
	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);

		if (adapter==null)
		{
			return;
		}

		if (dataChanged) {
			// The old scroll offset is kept across the rebuild, so the row refills at the same
			// place with the new data.
			int oldScrollX = prevScrollX;
			reset();
			removeAllViewsInLayout();
			scrollX = oldScrollX;
			dataChanged = false;
		}

		if (scroller.computeScrollOffset())
			scrollX = scroller.getCurrX();

		if (scrollX <= 0) {
			scrollX = 0;
			scroller.forceFinished(true);
		}
		
		
		
		
		if (scrollX >= maxScrollX) {
			scrollX = maxScrollX;
			scroller.forceFinished(true);
		}
		

		// Distance to shift the children this pass; going from prevScrollX 100 to scrollX 130
		// gives -30, moving every child 30 px left.
		int dx = prevScrollX - scrollX;
		
		if(targetPosition<0)
		{
				// remove non-visible child views
				View child = getChildAt(0);
				// A child whose right edge will be at or left of 0 after the shift is off screen.
				while (child != null && (child.getRight() + dx) <= 0) {
					leftEdge += child.getMeasuredWidth();
					if (recycling)
					{
						recycledViews.offer(child);
					}
					removeViewInLayout(child);
					leftVisibleIndex++;
					child = getChildAt(0);
				}

				child = getChildAt(getChildCount() - 1);
				while (child != null && (child.getLeft() + dx) >= getWidth()) {
					if (recycling)
					{
						recycledViews.offer(child);
					}
					removeViewInLayout(child);
					rightVisibleIndex--;
					
					child = getChildAt(getChildCount() - 1);
				}
		
				// add new child views if they're now visible
				child = getChildAt(getChildCount() - 1);
				// New children are attached at the current right and left ends, with dx applied
				// inside the fill loops so the gap is judged after the shift.
				int xPos = child != null ? child.getRight() : 0;
				fillRight(xPos, dx);
				child = getChildAt(0);
				xPos = child != null ? child.getLeft() : 0;
				fillLeft(xPos, dx);

				// position the children
				positionChildren(dx);
		
				// update the scroller
				prevScrollX = scrollX;
		}else{
			int targetPos = targetPosition;
			int scroll = scrollX;
			
			reset();
			removeAllViewsInLayout();

			scrollX = scroll;
			prevScrollX = scroll;
			
			// fillLeft prepends targetPos so that it ends at newLeftEdge, and fillRight places
			// targetPos+1 from newLeftEdge onward.
			leftVisibleIndex=targetPos;
			rightVisibleIndex=targetPos;
			
			int newLeftEdge;
			if (centerLayout)
			{
				leftEdge=getWidth()/2;
				newLeftEdge=leftEdge;
			}else{
				leftEdge=0;
				newLeftEdge=leftEdge;
			}
			 rightVisibleIndex++;
			
			if (rightVisibleIndex < adapter.getCount())
				fillRight(newLeftEdge, 0);

			if (leftVisibleIndex >= 0) {
				fillLeft(newLeftEdge, 0);
			}

			positionChildren(0);
			
			// Set when the fill ran past the last adapter item; the scroll limit then follows the
			// last child's right edge.
			if( rightVisibleIndex == adapter.getCount())
			{
				
				 View child = getChildAt(getChildCount() - 1);
				 if (child!=null)
					 updateMaxScroll(child.getRight());
			}
			targetPosition=-1;
		}

		// Keeps posting the runnable while the scroller is still animating.
		if (!scroller.isFinished()) {
			post(flingRunnable);
		}
	}
	
	private void fillRight(int xPos, int dx) {
		// Stops once the next child would start past the right edge or the adapter has no more
		// items.
		while (xPos + dx < getWidth() && (rightVisibleIndex) < adapter.getCount()) {
			View child;
			
			
			if (recycling)
			{
				child= adapter.getView(rightVisibleIndex, (View)recycledViews.poll(), this);
			} else {
				child= adapter.getView(rightVisibleIndex, null, this);
			}

			addAndMeasureChild(child, -1);
			xPos += child.getMeasuredWidth();
			if (rightVisibleIndex==adapter.getCount()-1) {
				updateMaxScroll(xPos);
				
			}
			rightVisibleIndex++;
		}
		
	}
	
	/**
	 * Sets the limit so that the last item's right edge can reach the right edge of the view, or
	 * its centre when centered. With prevScrollX 500, xPos 1800 and width 800 that is 1900 when
	 * centered and 1500 otherwise, never below 0.
	 */
	private void updateMaxScroll(int xPos)
	{
		maxScrollX = prevScrollX + xPos;

		if (!centered)
			maxScrollX = prevScrollX + xPos - getWidth();
		else {
			int offset = getWidth() / 2;
			maxScrollX = prevScrollX + xPos - offset;
		}
		if (maxScrollX < 0)
			maxScrollX = 0;
	}
	
	private void fillLeft(int xPos, int dx) {
		while (xPos + dx > 0 && leftVisibleIndex >= 0) {
			View child;
			if (recycling)
			{
				child= adapter.getView(leftVisibleIndex, (View)recycledViews.poll(), this);
			}else{
				child= adapter.getView(leftVisibleIndex, null, this);
			}
			addAndMeasureChild(child, 0);
			xPos -= child.getMeasuredWidth();
			leftVisibleIndex--;
			leftEdge -= child.getMeasuredWidth();
		}
	}
	
	private void positionChildren(int dx) {
		int childCount = getChildCount();
		if (childCount > 0) {
			
			// Applies this pass's shift once to leftEdge; each child is then laid out at the sum
			// of the widths of the children before it.
			leftEdge += dx;
			int left = leftEdge;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				int w = child.getMeasuredWidth();
				child.layout(left+(centerLayout?childOffset:0), 0, (centerLayout?childOffset:0) + left + w,
						child.getMeasuredHeight());
				left += w;
			}
		}
	}
	
	private GestureDetector.OnGestureListener gestureListener = new HorizontalGestureListener(this);
	/**
	 * Field initializers run after the superclass constructor, so getContext() is already valid
	 * here, and these fields exist before reset() runs in the constructor body.
	 */
	protected Scroller scroller = new Scroller(getContext());
	private GestureDetector gestureDetector = new GestureDetector(getContext(),gestureListener);
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, so child views never receive touch events
		// directly.
		return gestureDetector.onTouchEvent(event);
	}
	
	protected final boolean fling(float velocityX) {
		synchronized(this){
		// Velocity is negated because a finger moving right (positive) must lower scrollX. The
		// fling stays within 0 to maxScrollX.
		scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
		}
		requestLayout();
		return true;
	}
	
	protected final boolean stopScroll() {
		scroller.forceFinished(true);
		return true;
	}

	private Runnable flingRunnable = new HorizontalLayoutRunnable(this) ;
		
	private DataSetObserver dataSetObserver = new HorizontalDataObserver(this);
		
	@Override
	public int getFirstVisiblePosition() {
		return leftVisibleIndex+1;
	}

	@Override
	public int getLastVisiblePosition() {
		return rightVisibleIndex-1;
	}

}
