/*
 * Holds the position, size and link settings of one tappable region and saves it to, or restores
 * it from, the clickableArea table. Callers fill it through setters and then insert it, which
 * records the new row id, or they create an empty one and load it by id. getId then reports that
 * id. The block reference is only stored here and is never written to the table.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvelia.alvavex.database.Persistable;

/**
 * Geometry definition and link for a clickable area within a block
 */
public final class ClickableArea implements Persistable {

    /**
     * Zero until insert or a successful load assigns it; insert sets it to whatever db.insert
     * returns.
     */
    private long rowId; // persistence row ID
    private Block block;

    private int width;
    private int height;

    private int x; // position of the clickable region
    private int y;

    public final boolean isAllowExternalBrowser() {
        return allowExternalBrowser;
    }

    public final void setAllowExternalBrowser(boolean allowExternalBrowser) {
        this.allowExternalBrowser = allowExternalBrowser;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    private String url; // link for clickable area
    private int urlType;
    /**
     * Written to the table as a boolean value and read back as true for any stored integer above
     * zero.
     */
    private boolean allowExternalBrowser;

    public final int getUrlType() {
        return urlType;
    }

    public final void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public final int getX() {
        return x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setBlock(Block block) {
        this.block = block;
    }

    @Override
    public final long getId() {
        return rowId;
    }

    /**
     * Writes every geometry and link field into a new row; if the insert throws, the stack trace
     * is printed and the previous row id is returned unchanged.
     */
    @Override
    public final long insert(SQLiteDatabase db) {
        try {
            // add entry to the clickableArea table
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("height", height);
            values.put("width", width);
            values.put("x", x);
            values.put("y", y);
            values.put("urlType", urlType);
            values.put("allowExternalBrowser", allowExternalBrowser);

            rowId = db.insert("clickableArea", null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Reads the row with the given id into this object. When the database is closed or no row
     * matches, every field keeps its old value and the current row id is returned.
     */
    public final long load(SQLiteDatabase db, int rowId) {
        if (db.isOpen()) {
            Cursor c = db.rawQuery("SELECT * FROM clickableArea WHERE _id=?", new String[]{Integer.toString(rowId)});
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        // The parameter shadows the field, so this.rowId is needed to store the id
                        // read from the cursor.
                        this.rowId = c.getInt(c.getColumnIndex("_id"));
                        url = c.getString(c.getColumnIndex("url"));
                        height = c.getInt(c.getColumnIndex("height"));
                        width = c.getInt(c.getColumnIndex("width"));
                        x = c.getInt(c.getColumnIndex("x"));
                        y = c.getInt(c.getColumnIndex("y"));
                        urlType = c.getInt(c.getColumnIndex("urlType"));
                        allowExternalBrowser = c.getInt(c
                                .getColumnIndex("allowExternalBrowser")) > 0;
                    }
                } finally {
                    // The cursor is closed even if reading a column throws.
                    c.close();
                }
            }
        }
        return this.rowId;
    }

    /**
     * Deletes the row whose id matches this object. The result is false only when the delete
     * throws; a closed database counts as success and nothing is touched.
     */
    @Override
    public final boolean update(SQLiteDatabase db) {
        boolean successful = true;
        try {
            if (db.isOpen()) {
                db.delete("clickableArea", "_id" + " = ?", new String[]{new Long(rowId).toString()});
            }
        } catch (Exception e) {
            successful = false;
        }
        return successful;
    }
}
