/*
 * Keeps a transition's easing, effect and target slide, and links the transition to one block of
 * its tower. insert writes the transition row, inserts the block first if it has no id yet, and
 * then writes a transitionBlock link row. load reads the row and the link, then resolves the block
 * by id through the owning tower, so that tower's blocks must already be loaded. setBlock also
 * points the block back at this transition.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvelia.alvavex.database.Persistable;

public final class Transition implements Persistable {
	private Block block;
	private long rowId;
	/**
	 * Empty by default, so a transition with nothing set writes empty text rather than null for
	 * these columns.
	 */
	private String easing = "";
	private String effect = "";
	private String toSlide = "";
	/**
	 * Used by load to find the linked block by id among the tower's blocks.
	 */
	private Tower tower;

	public Transition(Tower tower) {
		this.tower = tower;
	}

	public final void setEasing(String e) {
		easing = e;
	}

	public final void setEffect(String e) {
		effect = e;
	}

	public final String getToSlide() {
		return this.toSlide;
	}

	public final void setToSlide(String value) {
		this.toSlide = value;
	}

	public final Block getBlock() {
		return block;
	}

	/**
	 * block must be non-null, because it is told this is its transition.
	 */
	public final void setBlock(Block block) {
		this.block = block;
		this.block.setTransition(this);
	}

	public final void setTower(Tower tower) {
		this.tower = tower;
	}

	@Override
	public final long getId() {
		return rowId;
	}

	@Override
	public final long insert(SQLiteDatabase db) {
		try {
			ContentValues linkVals = new ContentValues();
			linkVals.put("easing", easing);
			linkVals.put("effect", effect);
			linkVals.put("toSlide", toSlide);
			rowId = db.insert("transition", null, linkVals);

			// insert the block first if it has no id yet
			if (block.getId() <= 0) {
				block.insert(db);
			}

			// Create link to block
			if (block.getId() > 0) {
				linkVals = new ContentValues();
				linkVals.put("transitionId", new Long(rowId));
				linkVals.put("blockId", new Long(block.getId()));
				db.insert("transitionBlock", null, linkVals);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * The block is resolved from the tower's already loaded blocks by database id. With no link
	 * row, the block field is left as it was.
	 */
	public final long load(SQLiteDatabase db, int id) {
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("SELECT * FROM transition WHERE _id=?", new String[] { Integer.toString(id) });
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						rowId = cursor.getInt(cursor.getColumnIndex("_id"));
						easing = cursor.getString(cursor.getColumnIndex("easing"));
						effect = cursor.getString(cursor.getColumnIndex("effect"));
						toSlide = cursor.getString(cursor.getColumnIndex("toSlide"));
					}
				} finally {
					cursor.close();
				}
			}
		}

		// Only the first link row is used, so a transition maps to a single block.
		Cursor transitionCursor = db.rawQuery("SELECT blockId FROM transitionBlock WHERE transitionId=?", new String[] { Long.toString(rowId) });
		if (transitionCursor != null) {
			try {
				if (transitionCursor.moveToFirst()) {
					setBlock(tower.findBlock(transitionCursor.getInt(0)));
				}
			} finally {
				transitionCursor.close();
			}
		}
		return rowId;
	}
	@Override
	public final boolean update (SQLiteDatabase db){
		boolean result = false ;
		try {
		if (db.isOpen()) {
			String [] rowIds = new String [] {(new Long (rowId)).toString()};
			//Delete transition
			db.delete("transition", "_id = ?", rowIds);
			
			//Delete block links
			db.delete("transitionBlock", "transitionId = ?", rowIds);
		}
		result = true ;
	}
	catch (Exception e) {}
	return result;
}
}
