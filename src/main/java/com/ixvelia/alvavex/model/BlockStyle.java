/*
 * Holds a block's background, margins, paddings and pin settings and stores them as one row of the
 * bStyle table. insert writes every field and keeps the new row id, load reads a row back by id,
 * and update deletes that row. Block reads only the margins, for its adjusted size, and the pinTo
 * and vPinTo keywords, for its computed offsets. The other fields are only carried to and from the
 * database.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvelia.alvavex.database.Persistable;

public final class BlockStyle implements Persistable {
    /**
     * Row id in bStyle; 0 until insert or load sets it. Block.insert inserts this style only while
     * the id is 0 or less, which prevents a second row for the same style.
     */
    private long dbId;
    private String backgroundColor;
    private String backgroundImage;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private String pinningEdge;
    private String vPinningEdge;
    /**
     * Horizontal pin keyword read by Block.computeLeft; vPinTo below is its vertical counterpart,
     * read by Block.computeTop.
     */
    private String pinTo;
    private String vPinTo;

    public final void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setBackgroundImage(String image) {
        this.backgroundImage = image;
    }

    public final int getMarginBottom() {
        return this.marginBottom;
    }

    public final void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public final int getMarginLeft() {
        return this.marginLeft;
    }

    public final void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public final int getMarginRight() {
        return this.marginRight;
    }

    public final void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public final int getMarginTop() {
        return this.marginTop;
    }

    public final void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public final void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public final void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public final void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public final void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public final void setPinningEdge(String pinningEdge) {
        this.pinningEdge = pinningEdge;
    }

    public final String getPinTo() {
        return this.pinTo;
    }

    public final void setPinTo(String pinTo) {
        this.pinTo = pinTo;
    }

    public final void setVPinningEdge(String vPinningEdge) {
        this.vPinningEdge = vPinningEdge;
    }

    public final String getVPinTo() {
        return this.vPinTo;
    }

    public final void setVPinTo(String vPinTo) {
        this.vPinTo = vPinTo;
    }

    @Override
    public final long getId() {
        return this.dbId;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, and that value is stored as dbId. An exception
     * is printed and leaves dbId unchanged. Null strings are stored as SQL NULL.
     */
    @Override
    public final long insert(SQLiteDatabase database) {
        try {
            final ContentValues values = new ContentValues();
            values.put("backgroundColor", this.backgroundColor);
            values.put("backgroundImage", this.backgroundImage);
            values.put("marginBottom", Integer.valueOf(this.marginBottom));
            values.put("marginLeft", Integer.valueOf(this.marginLeft));
            values.put("marginRight", Integer.valueOf(this.marginRight));
            values.put("marginTop", Integer.valueOf(this.marginTop));
            values.put("paddingBottom", Integer.valueOf(this.paddingBottom));
            values.put("paddingLeft", Integer.valueOf(this.paddingLeft));
            values.put("paddingRight", Integer.valueOf(this.paddingRight));
            values.put("paddingTop", Integer.valueOf(this.paddingTop));
            values.put("pinningEdge", this.pinningEdge);
            values.put("pinTo", this.pinTo);
            values.put("vPinningEdge", this.vPinningEdge);
            values.put("vPinTo", this.vPinTo);
            this.dbId = database.insert("bStyle", null, values);
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return this.dbId;
    }

    /**
     * If the database is closed or no row has this id, every field keeps its value and the
     * returned id is the previous dbId, which is 0 for a new object. Block.load calls this even
     * when its stored style id is 0.
     */
    public final long load(SQLiteDatabase database, int id) {
        if (database.isOpen()) {
            Cursor cs = null;
            try {
                cs = database.rawQuery("SELECT * FROM bStyle WHERE _id=?", new String[] {Integer.toString(id)});
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        // The id column is read as an int here and widened into the long field.
                        this.dbId = cs.getInt(cs.getColumnIndex("_id"));
                        this.backgroundColor = cs.getString(cs.getColumnIndex("backgroundColor"));
                        this.backgroundImage = cs.getString(cs.getColumnIndex("backgroundImage"));
                        this.marginBottom = cs.getInt(cs.getColumnIndex("marginBottom"));
                        this.marginLeft = cs.getInt(cs.getColumnIndex("marginLeft"));
                        this.marginRight = cs.getInt(cs.getColumnIndex("marginRight"));
                        this.marginTop = cs.getInt(cs.getColumnIndex("marginTop"));
                        this.paddingBottom = cs.getInt(cs.getColumnIndex("paddingBottom"));
                        this.paddingLeft = cs.getInt(cs.getColumnIndex("paddingLeft"));
                        this.paddingTop = cs.getInt(cs.getColumnIndex("paddingTop"));
                        this.paddingRight = cs.getInt(cs.getColumnIndex("paddingRight"));
                        this.pinningEdge = cs.getString(cs.getColumnIndex("pinningEdge"));
                        this.pinTo = cs.getString(cs.getColumnIndex("pinTo"));
                        this.vPinningEdge = cs.getString(cs.getColumnIndex("vPinningEdge"));
                        this.vPinTo = cs.getString(cs.getColumnIndex("vPinTo"));
                    }
                }
            } finally {
                if (cs != null) {
                    cs.close();
                }
            }
        }
        return this.dbId;
    }

    /**
     * Removes the row for dbId and writes nothing. It returns true even when the database is
     * closed, and false only when the delete throws.
     */
    @Override
    public final boolean update(SQLiteDatabase database) {
        boolean ok = false;
        try {
            if (database.isOpen()) {
                // The id is passed as text in the argument array that is bound to the ?
                // placeholder.
                database.delete("bStyle", "_id = ?", new String[] {new Long(this.dbId).toString()});
            }
            ok = true;
        } catch (Exception ioe) {

        }
        return ok;
    }
}
