/*
 * Represents a page made of ordered blocks, stored as one "slide" row plus one "slideBlocks" link
 * row per block. It is rendered by creating one child view per block, in block order. detachLayout
 * must build those children first, because attachLayout, hideLayout, hitTest and the delayed
 * thumbnail task all find block i's view as container child i. Thumbnails are located by file name
 * from the owning deck's vertical and layout mode. They are either decoded into a cached bitmap on
 * request, or handed to the first block for display and hidden again after a delay.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;

import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.renderer.LayoutHandler;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public final class Slide implements Persistable, LayoutHandler {
    /**
     * Blocks in display order; addBlock gives each one this slide and its 1-based position.
     */
    Vector blocks;
    private int height;
    private Deck deck;
    private String cachedThumbnailName;
    private long rowId;
    private String backgroundColor;
    private String slideId;
    private int slideOrder;
    private Bitmap thumbnail;

    public Slide() {
        this.cachedThumbnailName = "";
        this.backgroundColor = "";
        this.slideId = "";
        this.thumbnail = null;
        this.blocks = new Vector();
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getSlideOrder() {
        return this.slideOrder;
    }

    public final void setSlideOrder(int slideOrder) {
        this.slideOrder = slideOrder;
    }

    public final String getSlideId() {
        return this.slideId;
    }

    public final void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    public final Vector getBlocks() {
        return this.blocks;
    }

    public final Deck getDeck() {
        return this.deck;
    }

    public final void setDeck(Deck deck) {
        this.deck = deck;
    }

    public final void addBlock(Block block) {
        // blockOrder is 1-based and equals the size after adding: the first block gets 1, the
        // third gets 3.
        this.blocks.add(block);
        block.setSlide(this);
        block.setBlockOrder(this.blocks.size());
    }

    @Override
    public final long getId() {
        return this.rowId;
    }

    @Override
    public final long insert(SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("slideId", this.slideId);
            contentValues.put("backgroundColor", this.backgroundColor);
            contentValues.put("cachedThumbnailName", this.cachedThumbnailName);
            contentValues.put("height", Integer.valueOf(this.height));
            contentValues.put("slideOrder", Integer.valueOf(this.slideOrder));
            this.rowId = db.insert("slide", null, contentValues);
            for (int i = 0; i < this.blocks.size(); i++) {
                Block block = (Block) this.blocks.elementAt(i);
                // A link row is written only when the block insert returns a positive id. An
                // exception skips the remaining blocks and returns the rowId already obtained.
                if (block.insert(db) > 0) {
                    ContentValues linkValues = new ContentValues();
                    linkValues.put("slideId", Long.valueOf(this.rowId));
                    linkValues.put("blockId", Long.valueOf(block.getId()));
                    db.insert("slideBlocks", null, linkValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.rowId;
    }

    /**
     * Reads the slide's own fields, then appends each linked block that loads with a positive id.
     * If no slide row matched, links are looked up with the rowId the slide already had, and
     * loaded blocks are added after any blocks already present.
     */
    public final long loadFromDatabase(SQLiteDatabase db, int id) {
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT * FROM slide WHERE _id=?", new String[]{Integer.toString(id)});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                        this.slideId = cursor.getString(cursor.getColumnIndex("slideId"));
                        this.backgroundColor = cursor.getString(cursor.getColumnIndex("backgroundColor"));
                        this.cachedThumbnailName = cursor.getString(cursor.getColumnIndex("cachedThumbnailName"));
                        this.height = cursor.getInt(cursor.getColumnIndex("height"));
                        this.slideOrder = cursor.getInt(cursor.getColumnIndex("slideOrder"));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (db.isOpen()) {
            Cursor blockCursor = db.rawQuery("SELECT blockId FROM slideBlocks WHERE slideId=?", new String[]{Long.toString(this.rowId)});
            if (blockCursor != null) {
                try {
                    if (blockCursor.moveToFirst()) {
                        while (!blockCursor.isAfterLast()) {
                            Block block = new Block();
                            if (block.load(db, blockCursor.getInt(0)) > 0) {
                                // addBlock numbers blocks by position, so block order follows the
                                // order in which the link rows are returned.
                                addBlock(block);
                            }
                            blockCursor.moveToNext();
                        }
                    }
                } finally {
                    blockCursor.close();
                }
            }
        }
        return this.rowId;
    }

    @Override
    public final void attachLayout(Context context, ElMorroAbsoluteLayout container) {
        // Block i is attached to container child i, which detachLayout created.
        int i = 0;
        Iterator it = this.blocks.iterator();
        while (it.hasNext()) {
            ((Block) it.next()).attachLayout(context, (ElMorroAbsoluteLayout) container.getChildAt(i));
            i++;
        }
    }

    @Override
    public final void detachLayout(Context context, ElMorroAbsoluteLayout container) {
        int i = 0;
        // In vertical TOC mode, every block's style is pinned left and top before its position is
        // computed, which changes the block's style object itself.
        boolean isVerticalToc = this.deck.getOwner().isVerticalToc();
        Iterator it = this.blocks.iterator();
        while (it.hasNext()) {
            Block block = (Block) it.next();
            ElMorroAbsoluteLayout blockView = new ElMorroAbsoluteLayout(context);
            if (isVerticalToc) {
                block.getBStyle().setPinTo("left");
                block.getBStyle().setVPinTo("top");
            }
            // Each block gets a child view sized to its adjusted width and height, placed at its
            // computed left and top.
            blockView.setLayoutParams(new AbsoluteLayout.LayoutParams(block.getAdjustedWidth(), block.getAdjustedHeight(), block.computeLeft(), block.computeTop()));
            container.addView(blockView);
            block.detachLayout(context, blockView);
            // Reads back the position of child i, which is the view just added only when the
            // container started empty. That position becomes the offset for the block's content,
            // such as media overlays.
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) ((ElMorroAbsoluteLayout) container.getChildAt(i)).getLayoutParams();
            block.positionContent(context, container, new Point(layoutParams.x, layoutParams.y));
            i++;
        }
    }

    @Override
    public final void hideLayout(Context context, ElMorroAbsoluteLayout container) {
        if (container != null) {
            // A null container skips every block; otherwise block i hides container child i.
            for (int i = 0; i < this.blocks.size(); i++) {
                ((Block) this.blocks.elementAt(i)).hideLayout(context, (ElMorroAbsoluteLayout) container.getChildAt(i));
            }
        }
    }

    public final Bitmap getThumbnail() {
        return this.thumbnail;
    }

    @Override
    public final void attachLayoutFile(Context context, ElMorroAbsoluteLayout container, boolean alternate, File file) {
        // Only the first block receives a thumbnail, and only when the file for alternate exists.
        // The file argument is not used.
        if (container != null && this.blocks != null && this.blocks.size() != 0) {
            File thumbnailFile = getThumbnailFile(alternate);
            if (thumbnailFile != null && thumbnailFile.exists()) {
                ((Block) this.blocks.elementAt(0)).attachLayoutFile(context, (ElMorroAbsoluteLayout) container.getChildAt(0), alternate, thumbnailFile);
            }
        }
    }

    public final void scheduleThumbnailHide(Context context, ElMorroAbsoluteLayout container) {
        // After 1.5 seconds, the task hides the first block's thumbnail in the container's first
        // child, provided the slide still has blocks.
        ElMorroViewController.getInstance().handler.postDelayed(new SlideThumbnailTask(this, container, context), 1500);
    }

    /**
     * Returns the first clickable area containing the point, searching blocks in order and then
     * areas in order, or null if none matches.
     */
    public final ClickableArea hitTest(Point point, ElMorroAbsoluteLayout container) {
        if (container == null) {
            return null;
        }
        int i = 0;
        Iterator it = this.blocks.iterator();
        while (it.hasNext()) {
            Block block = (Block) it.next();
            Vector clickableAreas = block.getClickableAreas();
            // Blocks without clickable areas are skipped entirely, including any inline media they
            // hold.
            if (!(clickableAreas == null || clickableAreas.size() == 0)) {
                AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) ((ElMorroAbsoluteLayout) container.getChildAt(i)).getLayoutParams();
                // Area coordinates are relative to the block's view. For a block at (100, 50) and
                // an area with x 10, y 20, width 30 and height 40, the test rectangle spans
                // 110..140 by 70..110. Rect.contains excludes the right and bottom edges, so (140,
                // 80) misses.
                Rect rect = new Rect(layoutParams.x, layoutParams.y, layoutParams.x + layoutParams.width, layoutParams.y + layoutParams.height);
                Iterator it2 = clickableAreas.iterator();
                while (it2.hasNext()) {
                    ClickableArea clickableArea = (ClickableArea) it2.next();
                    if (new Rect(rect.left + clickableArea.getX(), rect.top + clickableArea.getY(), rect.left + clickableArea.getX() + clickableArea.getWidth(), rect.top + clickableArea.getHeight() + clickableArea.getY()).contains(point.x, point.y)) {
                        return clickableArea;
                    }
                }
                if (block.hasMediaBlock()) {
                    MediaBlock mediaBlock = block.getMediaBlock();
                    if (mediaBlock.getType() == 0) {
                        if (new Rect(rect.left + mediaBlock.getPosX(), rect.top + mediaBlock.getPosY(), rect.left + mediaBlock.getPosX() + mediaBlock.getMediaWidth(), rect.top + (mediaBlock.getMediaHeight() + mediaBlock.getPosY())).contains(point.x, point.y)) {
                            ClickableArea mediaArea = new ClickableArea();
                            mediaArea.setUrl("media://" + mediaBlock.getMediaId());
                            return mediaArea;
                        }
                    }
                }
            }
            i++;
        }
        return null;
    }

    public final void clearThumbnail() {
        this.thumbnail = null;
    }

    public final void loadThumbnail() {
        // The decoded bitmap stays cached until clearThumbnail. A missing file leaves it null, so
        // a later call tries again.
        if (this.thumbnail == null) {
            File thumbnailFile = getThumbnailFile(true);
            if (thumbnailFile != null && thumbnailFile.exists()) {
                this.thumbnail = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
            }
        }
    }

    /**
     * The name is verticalId_prefix_NN.jpg, where NN is the 0-based slide index padded to two
     * digits. The prefix is "st" in layout mode 2, else "stl", with "wt" appended when alternate is
     * true. Slide order 3 in mode 2 with alternate gives V_stwt_02.jpg for vertical V.
     */
    private File getThumbnailFile(boolean alternate) {
        String pad;
        String prefix = "";
        // Only indexes below 10 get a leading zero: slide order 5 gives "04", and order 12 gives
        // "11".
        if (this.slideOrder - 1 < 10) {
            pad = "0";
        } else {
            pad = prefix;
        }
        if (getLayoutMode() == 2) {
            prefix = "st";
        } else {
            prefix = "stl";
        }
        String fullPrefix;
        if (alternate) {
            fullPrefix = prefix + "wt";
        } else {
            fullPrefix = prefix;
        }
        String name;
        File file = new File(this.deck.getOwner().getIssue().getDirectory() + File.separator + "thumbnails" + File.separator + (name = this.deck.getOwner().getVerticalId() + "_" + fullPrefix + "_" + pad + (this.slideOrder - 1) + ".jpg"));
        // Lookup order is the issue's thumbnails folder first, then the vertical's own thumbnails
        // folder.
        if (!file.exists()) {
            file = new File(this.deck.getOwner().getIssue().getDirectory() + File.separator + "verticals" + File.separator + this.deck.getOwner().getVerticalId() + File.separator + "thumbnails" + File.separator + name);
        }
        // As a last resort, the first block's first content is checked: an image (content type 1)
        // uses its asset path with ".thumb" appended, and any other type yields null. That block
        // must hold at least one content. A slide with no blocks returns the missing file itself.
        if (!file.exists() && this.blocks.size() > 0) {
            if (((BlockContent) ((Block) this.blocks.elementAt(0)).getBlockContents().elementAt(0)).getContentType() != 1) {
                file = null;
            } else {
                file = new File(this.deck.getOwner().getIssue().getDirectory() + File.separator + "assets" + File.separator + (((PageImage) ((Block) this.blocks.elementAt(0)).getBlockContents().elementAt(0)).getPath() + ".thumb"));
            }
        }
        return file;
    }

    public final String getThumbnailPath() {
        File thumbnailFile = getThumbnailFile(true);
        // Returns null both when no candidate exists and when the candidate file is missing.
        if (thumbnailFile == null || !thumbnailFile.exists()) {
            return null;
        }
        return thumbnailFile.getAbsolutePath();
    }

    @Override
    public final boolean update(SQLiteDatabase db) {
        // Deletes instead of rewriting: the slide row and its link rows are removed, then each
        // block's update runs, stopping at the first one that returns false.
        if (db.isOpen()) {
            try {
                String[] args = {new Long(this.rowId).toString()};
                db.delete("slide", "_id = ?", args);
                db.delete("slideBlocks", "slideId = ?", args);
                for (int i = 0; i < this.blocks.size(); i++) {
                    if (!((Block) this.blocks.elementAt(i)).update(db)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public final int getLayoutMode() {
        // Layout mode 2 selects the "st" thumbnail prefix; any other value selects "stl".
        return this.deck.getOwner().getRendererOrientation();
    }
}
