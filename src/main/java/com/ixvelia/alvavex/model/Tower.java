/*
 * Holds one vertical's ordered blocks and transitions, stacks the blocks into vertical positions,
 * saves them through link tables and drives their views inside a container. layoutBlocks sets each
 * block's Y and the tower height. createViews then adds one child view per block in block order,
 * so container child i belongs to block i. updateVisibleViews, bindViews, hitTestHotspot and
 * applyLayoutParams all rely on that index match. insert writes the tower row before its link
 * rows, and load reads blocks before transitions because each transition finds its block through
 * findBlock.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Pair;
import android.widget.AbsoluteLayout;

import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.util.Iterator;
import java.util.Vector;

public final class Tower implements Persistable {
	/**
	 * Blocks in insertion order; once createViews has run, each block's index equals the index of
	 * its child view in the container.
	 */
	private Vector blocks;
	private Vector transitions;
	/**
	 * Database id, set by insert or load; stays 0 until one of them runs.
	 */
	private long rowId;
	private Vertical vertical;
	/**
	 * Bottom edge of the lowest block as computed by layoutBlocks; insert stores it in the tower
	 * row.
	 */
	private int height;
	/**
	 * 1 by default and 0 after disableDoubleTap; saved and loaded as an integer column.
	 */
	private int doubleTap;

	public Tower(Vertical vertical) {
		this.vertical = vertical;
		this.blocks = new Vector();
		this.transitions = new Vector();
		doubleTap = 1;
	}

	public final Vector getBlocks() {
		return this.blocks;
	}

	public final Vector getTransitions() {
		return this.transitions;
	}

	public final Vertical getVertical() {
		return vertical;
	}

	public final void setVertical(Vertical vertical) {
		this.vertical = vertical;
	}

	/**
	 * Block order is 1-based, because the size is read after the add: the first block gets order
	 * 1.
	 */
	public final void addBlock(Block b) {
		blocks.add(b);
		b.setTower(this);
		b.setBlockOrder(blocks.size());
	}

	public final void addTransition(Transition t) {
		transitions.add(t);
		t.setTower(this);
	}

	/**
	 * Example: A (height 100), B hung (offset 20, height 50), C (height 80). A gets Y 0 and
	 * bottomVal becomes 100. B gets Y 120 and bottomVal does not move. C gets Y 100 and bottomVal
	 * becomes 180. Height is max(100, 170, 180) = 180, so hung blocks overlay the stack instead of
	 * pushing later blocks down.
	 */
	public final void layoutBlocks() {
		int bottomVal = 0;
		int tempHeight = 0;
		for (int i = 0; i < blocks.size(); i++) {
			Block currBlock = (Block) blocks.elementAt(i);
			if (currBlock.isHang()) {
				// If this is a hung block position it relative to the block above it
				currBlock.setY(currBlock.getHangOffset() + bottomVal);
			} else {
				currBlock.setY(bottomVal);
				bottomVal = currBlock.getY() + currBlock.getAdjustedHeight();
			}
			// Height follows the lowest bottom edge, so a hung block that reaches below the stack
			// still extends the tower.
			tempHeight = Math.max(tempHeight, (currBlock.getY() + (currBlock.getAdjustedHeight())));
		}

		height = tempHeight;
	}

	@Override
	public final long getId() {
		return rowId;
	}

	@Override
	public final long insert(SQLiteDatabase db) {
		try {
			ContentValues linkVals = new ContentValues();
			linkVals.put("height", new Integer(height));
			linkVals.put("doubleTap", new Integer(doubleTap));
			rowId = db.insert("tower", null, linkVals);

			for (int i = 0; i < blocks.size(); i++) {
				Block currBlock = (Block) blocks.elementAt(i);
				if (currBlock.insert(db) > 0) {
					linkVals = new ContentValues();
					linkVals.put("towerId", new Long(rowId));
					linkVals.put("blockId", new Long(currBlock.getId()));
					db.insert("towerBlocks", null, linkVals);
				}
			}

			for (int i = 0; i < transitions.size(); i++) {
				Transition currTransition = (Transition) transitions.elementAt(i);
				if (currTransition.insert(db) > 0) {
					linkVals = new ContentValues();
					linkVals.put("towerId", new Long(rowId));
					linkVals.put("transitionId", new Long(currTransition.getId()));
					db.insert("towerTransitions", null, linkVals);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Each list is appended through addBlock and addTransition, so loading into a tower that
	 * already has blocks adds to them. If no tower row matches id, rowId keeps its earlier value
	 * and the link queries use that value.
	 */
	public final long load(SQLiteDatabase db, int id) {
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("SELECT * FROM tower WHERE _id=?", new String[] { Integer.toString(id) });
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// The id is read with getInt and widened to the long field.
						rowId = cursor.getInt(cursor.getColumnIndex("_id"));
						height = cursor.getInt(cursor.getColumnIndex("height"));
						doubleTap = cursor.getInt(cursor.getColumnIndex("doubleTap"));
					}
				} finally {
					cursor.close();
				}
			}
		}

		// Load blocks
		if (db.isOpen()) {
			Cursor blockCursor = db.rawQuery("SELECT blockId FROM towerBlocks WHERE towerId=?", new String[] { Long.toString(rowId) });
			try {
				if ((blockCursor != null) && (blockCursor.moveToFirst())) {
					while (!blockCursor.isAfterLast()) {
						Block block = new Block();
						// Only blocks whose load returns a positive id are kept; addBlock numbers
						// them in load order.
						if (block.load(db, blockCursor.getInt(0)) > 0) {
							addBlock(block);
						}
						blockCursor.moveToNext();
					}
				}
			} finally {
				if (blockCursor != null) {
					blockCursor.close();
				}
			}
		}

		// Load transitions
		if (db.isOpen()) {
			Cursor transitionCursor = db.rawQuery("SELECT transitionId FROM towerTransitions WHERE towerId=?", new String[] { Long.toString(rowId) });
			try {
				if ((transitionCursor != null) && (transitionCursor.moveToFirst())) {
					while (!transitionCursor.isAfterLast()) {
						// The transition is given this tower so its load can resolve its block
						// with findBlock, which is why blocks are loaded first.
						Transition trans = new Transition(this);
						if (trans.load(db, transitionCursor.getInt(0)) > 0) {
							addTransition(trans);
						}
						transitionCursor.moveToNext();
					}
				}
			} finally {
				if (transitionCursor != null) {
					transitionCursor.close();
				}
			}
		}
		return rowId;
	}

	// find a block by id in this tower
	public final Block findBlock(int blockId) {
		for (int i = 0; i < blocks.size(); i++) {
			if (((Block) blocks.elementAt(i)).getId() == blockId) {
				return (Block) blocks.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns 0 when the first block snaps to "top". Otherwise it centres the page on the screen:
	 * a page height of 1200 and a screen height of 800 give 200, and a screen taller than the page
	 * gives 0. At least one block must exist, since blocks.get(0) is read directly.
	 */
	private int computeTopOffset() {
		int topOffset = 0;
		Block firstBlock = (Block) blocks.get(0);

		if (firstBlock == null || firstBlock.getSnap() == null || !firstBlock.getSnap().equals("top")) {
			ElMorroViewController mgr = ElMorroViewController.getInstance();
			IssueModel issue = mgr.getIssue();
			topOffset = (issue.getPageHeight() - mgr.getScreenHeight()) / 2;
			if (topOffset <= 0)
				topOffset = 0;
		}
		return topOffset;
	}

	/**
	 * For each block, a view is sized to the block's adjusted size and placed at computeLeft and
	 * at Y minus the top offset. The view is added, the block detaches its layout onto it, and its
	 * content is positioned from the view's origin. The vertical argument is consulted here, not
	 * the field; in a vertical table of contents each block's style is pinned left and top before
	 * its view is placed.
	 */
	public final void createViews(Context mContext, ElMorroAbsoluteLayout mContainer, Vertical vertical) {
		int topOffset = computeTopOffset();

		int blockOrder = 0;
		ElMorroAbsoluteLayout blockView;
		for (Iterator iter = blocks.iterator(); iter.hasNext();) {
			Block currBlock = (Block) iter.next();
			blockView = new ElMorroAbsoluteLayout(mContext);
			if (vertical.isVerticalToc()) {
				currBlock.getBStyle().setPinTo("left");
				currBlock.getBStyle().setVPinTo("top");
			}
			blockView.setLayoutParams(new AbsoluteLayout.LayoutParams(currBlock.getAdjustedWidth(), currBlock.getAdjustedHeight(), currBlock.computeLeft(), currBlock.getY() - topOffset)); // ElMorroAbsoluteLayout은 layoutParams를 가지고 있음.
			mContainer.addView(blockView);

			currBlock.detachLayout(mContext, blockView); // blockview Layer에 대한 처리

			// The child is read back by blockOrder, which is the view just added only when the
			// container had no children before this call.
			AbsoluteLayout.LayoutParams blockVisualLP = (AbsoluteLayout.LayoutParams) ((ElMorroAbsoluteLayout) mContainer.getChildAt(blockOrder)).getLayoutParams();
			currBlock.positionContent(mContext, mContainer, new Point(blockVisualLP.x, blockVisualLP.y));
			blockOrder++;
		}
	}

	/**
	 * With preload, the window is the screen extended by 1500 px on each side, with the top
	 * clamped at 0; without preload, it is exactly the screen. Changes are collected first and
	 * then all hides run before all shows. Only views whose locked state must change are touched,
	 * so a repeat call at the same scroll position does nothing.
	 */
	public final void updateVisibleViews(Context mContext, ElMorroAbsoluteLayout mContainer, int ScreenY, int ScreenHeight, boolean preload) {
		Vector blocksToHide = new Vector();
		Vector blocksToShow = new Vector();
		// preload content around the visible area
		int prefetch = 1500;
		int topVal = Math.max((ScreenY - prefetch), 0);
		int bottomVal = (ScreenY + ScreenHeight + prefetch);
		if (!preload) {
			topVal = ScreenY;
			bottomVal = (ScreenY + ScreenHeight);
		}

		for (int i = 0; i < blocks.size() && i < mContainer.getChildCount(); i++) {
			Block currBlock = (Block) blocks.elementAt(i);
			int blockTop = currBlock.getY();
			int blockBottom = (blockTop + currBlock.getAdjustedHeight());
			// Find the intersection
			if ((blockTop < topVal) && (blockBottom > topVal)) {
				blockTop = topVal;
			}
			if ((blockTop >= topVal) && (blockTop <= bottomVal) && (blockBottom > bottomVal)) {
				blockBottom = bottomVal;
			}

			ElMorroAbsoluteLayout blockView = (ElMorroAbsoluteLayout) mContainer.getChildAt(i);
			// The locked flag marks a view whose block layout is attached; it is set before
			// attachLayout and cleared after hideLayout.
			if ((blockTop >= topVal) && (blockBottom <= bottomVal)) {
				// if block is inside the current y boundary show it
				if (!blockView.getLocked())
					blocksToShow.add(new Pair(currBlock, blockView));
			} else {
				if (blockView.getLocked())
					blocksToHide.add(new Pair(currBlock, blockView));
			}
		}

		// hide any blocks that need it
		for (int i = 0; i < blocksToHide.size(); i++) {
			Block currBlock = (Block) ((Pair) blocksToHide.elementAt(i)).first;
			ElMorroAbsoluteLayout blockView = (ElMorroAbsoluteLayout) ((Pair) blocksToHide.elementAt(i)).second;

			currBlock.hideLayout(mContext, blockView);

			blockView.setLocked(false);
		}

		// show any blocks that need it
		for (int i = 0; i < blocksToShow.size(); i++) {
			Block currBlock = (Block) ((Pair) blocksToShow.elementAt(i)).first;
			ElMorroAbsoluteLayout blockView = (ElMorroAbsoluteLayout) ((Pair) blocksToShow.elementAt(i)).second;
			blockView.setLocked(true);
			currBlock.attachLayout(mContext, blockView);
		}

	}

	/**
	 * Calls hideLayout on every block that has a matching child view; the views' locked flags are
	 * left unchanged.
	 */
	public final void bindViews(Context mContext, ElMorroAbsoluteLayout mContainer) {
		for (int i = 0; i < blocks.size() && i < mContainer.getChildCount(); i++) {
			Block currBlock = (Block) blocks.elementAt(i);
			ElMorroAbsoluteLayout blockView = (ElMorroAbsoluteLayout) mContainer.getChildAt(i);

			currBlock.hideLayout(mContext, blockView);
		}
	}

	/**
	 * Area rects are relative to the block view's origin, and the point is in container
	 * coordinates. The first match in block order wins, and null means no hit. A MediaBlock is
	 * only tested for blocks that also have clickable areas.
	 */
	public final ClickableArea hitTestHotspot(Point point, ElMorroAbsoluteLayout mContainer) {
		for (int i = 0; i < blocks.size(); i++) {
			Block currBlock = (Block) blocks.elementAt(i);
			if (currBlock.getClickableAreas().size() != 0) {
				ElMorroAbsoluteLayout blockView = (ElMorroAbsoluteLayout) mContainer.getChildAt(i);
				AbsoluteLayout.LayoutParams blockVisualLP = (AbsoluteLayout.LayoutParams) blockView.getLayoutParams();
				// Built from the view's layout params, so the rect is already in container
				// coordinates with the top offset applied, matching the point's space.
				Rect blockLayoutRect = new Rect(blockVisualLP.x, blockVisualLP.y, blockVisualLP.x + blockVisualLP.width, blockVisualLP.y + blockVisualLP.height);

				// Return the first area that matches
				for (int j = 0; j < currBlock.getClickableAreas().size(); j++) {
					ClickableArea currArea = (ClickableArea) currBlock.getClickableAreas().elementAt(j);
					Rect currRect = new Rect(blockLayoutRect.left + currArea.getX(), blockLayoutRect.top + currArea.getY(), blockLayoutRect.left + currArea.getX() + currArea.getWidth(),
							blockLayoutRect.top + currArea.getY() + currArea.getHeight());
					if (currRect.contains(point.x, point.y)) {
						return currArea;
					}
				}

				if (currBlock.hasMediaBlock()) {

					MediaBlock mediaBlock = currBlock.getMediaBlock();

					if (mediaBlock.getType() == 0) {
						Rect currRect = new Rect(blockLayoutRect.left + mediaBlock.getPosX(), blockLayoutRect.top + mediaBlock.getPosY(), blockLayoutRect.left + mediaBlock.getPosX() + mediaBlock.getMediaWidth(),
								blockLayoutRect.top + mediaBlock.getPosY() + mediaBlock.getMediaHeight());
						if (currRect.contains(point.x, point.y)) {
							ClickableArea mediaArea = new ClickableArea();
							mediaArea.setUrl("media://" + mediaBlock.getMediaId());
							return mediaArea;
						}
					}
				}

			}
		}
		return null;
	}

	/**
	 * Matches the block's string name from getBlockId, not the numeric database id that findBlock
	 * uses. Returns the tower-space Y without the top offset, or -1 when no block has that name.
	 */
	public final int getBlockTopByName(String name) {
		for (int i = 0; i < blocks.size(); i++) {
			Block currBlock = (Block) blocks.elementAt(i);
			if (currBlock.getBlockId().equals(name)) {
				return currBlock.getY();
			}
		}
		return -1;
	}

	/**
	 * Returns the bottom edge (Y plus adjusted height) of the block of the first transition aimed
	 * at toSlide, or 0 when no transition matches.
	 */
	public final int getTransitionEnd(String toSlide) {
		for (int i = 0; i < transitions.size(); i++) {
			Transition currTransition = (Transition) transitions.elementAt(i);
			if (currTransition.getToSlide().equals(toSlide)) {
				return (currTransition.getBlock().getY() + currTransition.getBlock().getAdjustedHeight());
			}
		}
		return 0;
	}

	/**
	 * A block counts as named here when its snap value is non-null and non-empty.
	 */
	public final Vector getNamedBlocks() {
		Vector namedBlocks = new Vector();
		for (Iterator iter = blocks.iterator(); iter.hasNext();) {
			Block currBlock = (Block) iter.next();
			if ((currBlock.getSnap() != null) && (currBlock.getSnap().length() > 0)) {
				namedBlocks.add(currBlock);
			}
		}
		return namedBlocks;
	}

	/**
	 * Re-places the existing child views with the same formula as createViews, for example after
	 * layoutBlocks has changed the Y values. An existing LayoutParams object is updated in place,
	 * and the loop stops at the shorter of the block list and the child list.
	 */
	public final void applyLayoutParams(ElMorroAbsoluteLayout aContainer) {
		if ((aContainer != null) && (this.blocks != null)) {
			int topOffset = computeTopOffset();

			int max = Math.min(this.blocks.size(), aContainer.getChildCount());
			for (int i = 0; i < max; i++) {
				Block currBlock = (Block) this.blocks.elementAt(i);
				ElMorroAbsoluteLayout blockView = (ElMorroAbsoluteLayout) aContainer.getChildAt(i);

				AbsoluteLayout.LayoutParams blockVisualLP = (AbsoluteLayout.LayoutParams) blockView.getLayoutParams();
				if (blockVisualLP == null) {
					blockVisualLP = new AbsoluteLayout.LayoutParams(currBlock.getAdjustedWidth(), currBlock.getAdjustedHeight(), currBlock.computeLeft(), currBlock.getY() - topOffset);
				} else {
					blockVisualLP.width = currBlock.getAdjustedWidth();
					blockVisualLP.height = currBlock.getAdjustedHeight();
					blockVisualLP.x = currBlock.computeLeft();
					blockVisualLP.y = currBlock.getY() - topOffset;
				}

				blockView.setLayoutParams(blockVisualLP);
			}

		}
	}

	@Override
	public final boolean update(SQLiteDatabase db) {
		boolean result = false;
		try {
			if (db.isOpen()) {
				String[] rowIds = new String[] { (new Long(rowId)).toString() };

				// Delete tower
				db.delete("tower", "_id = ?", rowIds);

				//Delete block links
				db.delete("towerBlocks", "towerId = ?", rowIds);

				//Delete transition links
				db.delete("towerTransitions", "towerId = ?", rowIds);

				//Update blocks
				for (int i = 0; i < blocks.size(); i++) {
					if (!((Block) blocks.elementAt(i)).update(db)) {
						return false;
					}
				}

				//Update transitions
				for (int i = 0; i < transitions.size(); i++) {
					if (!((Transition) transitions.elementAt(i)).update(db)) {
						return false;
					}
				}
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public final int getDoubleTap() {
		return doubleTap;
	}

	/**
	 * Sets the flag to 0; the change reaches the database only through a later insert.
	 */
	public final void disableDoubleTap() {
		doubleTap = 0;
	}
}
