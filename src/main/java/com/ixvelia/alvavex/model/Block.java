/*
 * Holds one rectangular layout block with its size, placement style, clickable areas and ordered
 * content items, and moves them between an SQLite database and the renderer's absolute layouts.
 * insert writes the style first, then the block row, then each area and content, adding a link row
 * in blockClickableAreas or blockBlockContent for each one whose own insert returns a positive id.
 * load reads them back in the same order and creates each content by its stored type.
 * layoutChildren, hideLayout and the thumbnail methods hand non-hidden contents child views of the
 * layout, and the view last assigned in layoutChildren is the one toggleVisibility and showView
 * act on. computeLeft and computeTop turn the style's pin keywords into pixel offsets using the
 * shared ElMorroViewController.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.view.View;

import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.renderer.LayoutHandler;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public final class Block implements Persistable, LayoutHandler {
    /**
     * Type code stored in the blockType column; layoutChildren applies its flag handling only when
     * this is 4.
     */
    private int blockType;
    private Slide slide = null;
    private Tower tower = null;
    private String blockId = "";
    private int width;
    private int height;
    private boolean hang;
    private int hangOffset;
    /**
     * Position among sibling blocks; here it is only written to the database, read back by load
     * and printed by toString.
     */
    private int blockOrder;
    /**
     * Anchor keyword that getAnchorCode turns into a number from 0 to 7.
     */
    private String snap = "";
    private BlockStyle bStyle = null;
    /**
     * ClickableArea items, added through addClickableArea so each one points back to this block;
     * getClickableAreas returns this live vector, not a copy.
     */
    private Vector clickableAreas;
    /**
     * BlockContent items in layout order; the position of each non-hidden entry decides which
     * child view of the layout it receives.
     */
    private Vector blockContents;
    /**
     * Row id in the block table; 0 until insert or load sets it. load and update use it to find
     * the link rows.
     */
    private long dbId;
    /**
     * View most recently given to a content in layoutChildren; toggleVisibility and showView do
     * nothing while it is null.
     */
    private ElMorroAbsoluteLayout currentView;
    private Transition transition = null;
    /**
     * Vertical position, persisted in the y column.
     */
    private int y = 0;
    private boolean isOffsetAligned = false;
    /**
     * Bit set that layoutChildren tests for block type 4: bit 16 decides which view is used and
     * bit 8 decides visibility.
     */
    private int flags;

    public Block() {
        this.clickableAreas = new Vector();
        this.blockContents = new Vector();
    }

    public final String getBlockId() {
        return this.blockId;
    }

    public final void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public final boolean isHang() {
        return this.hang;
    }

    public final void setHang(boolean hang) {
        this.hang = hang;
    }

    public final int getHangOffset() {
        return this.hangOffset;
    }

    public final void setHangOffset(int hangOffset) {
        this.hangOffset = hangOffset;
    }

    /**
     * Subtracts at most one margin: the bottom margin if it is positive, otherwise the top margin
     * if it is positive. Example: height 300 with bottom 20 and top 15 gives 280. With bottom 0
     * and top 15 it gives 285. With no style, or no positive margin, the raw height is returned.
     */
    public final int getAdjustedHeight() {
        if (this.bStyle != null) {
            if (this.bStyle.getMarginBottom() > 0) {
                return this.height - this.bStyle.getMarginBottom();
            } else {
                if (this.bStyle.getMarginTop() > 0) {
                    return this.height - this.bStyle.getMarginTop();
                }
            }
        }
        return this.height;
    }

    /**
     * The raw height, without the margin adjustment of getAdjustedHeight.
     */
    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setBlockOrder(int order) {
        this.blockOrder = order;
    }

    public final String getSnap() {
        return this.snap;
    }

    public final void setSnap(String snap) {
        this.snap = snap;
    }

    public final BlockStyle getBStyle() {
        return this.bStyle;
    }

    public final void setBStyle(BlockStyle style) {
        this.bStyle = style;
    }

    public final Vector getClickableAreas() {
        return this.clickableAreas;
    }

    public final Slide getSlide() {
        return this.slide;
    }

    public final void setSlide(Slide slide) {
        this.slide = slide;
    }

    public final Tower getTower() {
        return this.tower;
    }

    public final void setTower(Tower tower) {
        this.tower = tower;
    }

    public final void setTransition(Transition transition) {
        this.transition = transition;
    }

    public final Vector getBlockContents() {
        return this.blockContents;
    }

    /**
     * Same rule horizontally: the left margin if it is positive, otherwise the right margin.
     * Example: width 500 with left 0 and right 40 gives 460.
     */
    public final int getAdjustedWidth() {
        if (this.bStyle != null) {
            if (this.bStyle.getMarginLeft() > 0) {
                return this.width - this.bStyle.getMarginLeft();
            } else {
                if (this.bStyle.getMarginRight() > 0) {
                    return this.width - this.bStyle.getMarginRight();
                }
            }
        }
        return this.width;
    }

    /**
     * The raw width, without the margin adjustment of getAdjustedWidth.
     */
    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getBlockType() {
        return this.blockType;
    }

    public final void setBlockType(int type) {
        this.blockType = type;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public final long getId() {
        return this.dbId;
    }

    /**
     * The style is inserted first whenever its id is not yet positive, so the bStyle column can
     * hold its row id; with no style that column gets 0. Any exception is printed and swallowed.
     * The return value is whatever dbId holds at that point: the new row id, -1 if
     * SQLiteDatabase.insert failed, or the previous value if the exception came before the block
     * row was written.
     */
    @Override
    public final long insert(SQLiteDatabase database) {
        try {
            if (this.bStyle != null && this.bStyle.getId() <= 0) {
                this.bStyle.insert(database);
            }
            ContentValues values = new ContentValues();
            values.put("blockId", this.blockId);
            // Stored through ContentValues' Boolean put; load reads it back as an int and treats
            // any value above 0 as true.
            values.put("hang", new Boolean(this.hang));
            values.put("hangOffset", Integer.valueOf(this.hangOffset));
            values.put("height", Integer.valueOf(this.height));
            values.put("width", Integer.valueOf(this.width));
            values.put("blockOrder", Integer.valueOf(this.blockOrder));
            values.put("blockType", Integer.valueOf(this.blockType));
            values.put("snap", this.snap);
            values.put("bStyle", Long.valueOf(this.bStyle != null ? this.bStyle.getId() : 0));
            values.put("y", Integer.valueOf(this.y));
            values.put("flags", Integer.valueOf(this.flags));

            long dbId = database.insert("block", null, values);
            // This must be set before the loops, because each link row uses it as its blockId.
            this.dbId = dbId;
            for (int i = 0; i < this.clickableAreas.size(); i++) {
                ClickableArea clickableArea = (ClickableArea) this.clickableAreas.elementAt(i);
                // An area whose own insert does not return a positive id gets no link row, so load
                // will not find it later.
                if (clickableArea.insert(database) > 0) {
                    ContentValues clickableAreaValues = new ContentValues();
                    clickableAreaValues.put("blockId", Long.valueOf(this.dbId));
                    clickableAreaValues.put("clickableAreaId", Long.valueOf(clickableArea.getId()));
                    database.insert("blockClickableAreas", null, clickableAreaValues);
                }
            }

            for (int i = 0; i < this.blockContents.size(); i++) {
                final BlockContent content = (BlockContent) this.blockContents.elementAt(i);
                if (content.insert(database) > 0) {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("blockId", Long.valueOf(this.dbId));
                    contentValues.put("blockContentId", Long.valueOf(content.getId()));
                    // The link row carries the order and the content type. load sorts on this
                    // order and picks the subclass from this type.
                    contentValues.put("blockOrder", Integer.valueOf(content.getOrder()));
                    contentValues.put("blockContentType", Integer.valueOf(content.getContentType()));
                    database.insert("blockBlockContent", null, contentValues);
                }
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return this.dbId;
    }

    /**
     * Runs three queries, each only while the database is open: the block row, then its
     * clickable-area links, then its content links in blockOrder order. If no block row matches,
     * the fields keep their previous values and the next two queries use the old dbId. Loaded
     * areas and contents are appended to the existing vectors, so loading into a block that
     * already holds items adds to them.
     */
    public final long load(SQLiteDatabase database, int id) {
        if (database.isOpen()) {
            Cursor cs = null;
            try {
                cs = database.rawQuery("SELECT * FROM block WHERE _id=?", new String[] {Integer.toString(id)});
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        this.dbId = cs.getInt(cs.getColumnIndex("_id"));
                        this.blockId = cs.getString(cs.getColumnIndex("blockId"));
                        this.snap = cs.getString(cs.getColumnIndex("snap"));
                        this.hangOffset = cs.getInt(cs.getColumnIndex("hangOffset"));
                        this.height = cs.getInt(cs.getColumnIndex("height"));
                        this.width = cs.getInt(cs.getColumnIndex("width"));
                        this.blockOrder = cs.getInt(cs.getColumnIndex("blockOrder"));
                        this.blockType = cs.getInt(cs.getColumnIndex("blockType"));
                        this.hang = cs.getInt(cs.getColumnIndex("hang")) > 0;

                        final int sid = cs.getInt(cs.getColumnIndex("bStyle"));
                        this.y = cs.getInt(cs.getColumnIndex("y"));
                        this.flags = cs.getInt(cs.getColumnIndex("flags"));
                        // A style object is always built and loaded, even when sid is 0. If no
                        // bStyle row matches, its fields stay at their defaults.
                        final BlockStyle bStyle = new BlockStyle();
                        bStyle.load(database, sid);
                        this.bStyle = bStyle;
                    }
                }
            } finally {
                if (cs != null) {
                    cs.close();
                }
            }
        }

        if (database.isOpen()) {
            Cursor cs = null;
            try {
                cs = database.rawQuery("SELECT clickableAreaId FROM blockClickableAreas WHERE blockId=?",
                        new String[] {Long.toString(this.dbId)});
                if (cs != null) {
                    // On an empty cursor, moveToFirst leaves the cursor after the last row, so the
                    // loop body never runs.
                    cs.moveToFirst();
                    while (!cs.isAfterLast()) {
                        ClickableArea area = new ClickableArea();
                        // Only areas whose load returns a positive id are attached. They go
                        // through addClickableArea so they point back to this block.
                        if (area.load(database, cs.getInt(0)) > 0) {
                            addClickableArea(area);
                        }
                        cs.moveToNext();
                    }
                }
            } finally {
                if (cs != null) {
                    cs.close();
                }
            }
        }

        if (database.isOpen()) {
            Cursor cs = null;
            try {
                cs = database.rawQuery("SELECT * FROM blockBlockContent WHERE blockId=? ORDER BY blockOrder", new String[] {Long.toString(this.dbId)});
                if (cs != null) {
                    cs.moveToFirst();
                    while (!cs.isAfterLast()) {
                        final int blockContentType = cs.getInt(cs.getColumnIndex("blockContentType"));
                        final int blockContentId = cs.getInt(cs.getColumnIndex("blockContentId"));
                        BlockContent bContent = null;
                        // Type 1 builds a PageImage, 2 a MediaBlock and 3 an HtmlSlide. Any other
                        // type leaves bContent null, so the row is skipped and the cursor moves
                        // on.
                        switch (blockContentType) {
                            case 1:
                                bContent = new PageImage();
                                ((PageImage) bContent).loadById(database, blockContentId);
                                break;
                            case 2:
                                bContent = new MediaBlock();
                                ((MediaBlock) bContent).loadFromDatabase(database, blockContentId);
                                break;
                            case 3:
                                bContent = new HtmlSlide();
                                ((HtmlSlide) bContent).load(database, blockContentId);
                                break;
                        }
                        if (bContent != null) {
                            // addBlockContent then sets the order to the new list size. Because
                            // rows arrive sorted by blockOrder, the final order is the 1-based
                            // position in that sorted result.
                            bContent.setOrder(cs.getInt(cs.getColumnIndex("blockOrder")));
                            addBlockContent(bContent);
                        }
                        cs.moveToNext();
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
     * Same as layoutChildren with runExtraLayouts false. So a type-4 block with bit 16 set stops
     * at its first non-hidden content.
     */
    @Override
    public final void attachLayout(Context context, ElMorroAbsoluteLayout layout) {
        this.layoutChildren(context, layout, false);
    }

    /**
     * Non-hidden contents are matched to the layout's children by position, and hidden contents
     * use up no child index. For block type 4, flag 16 makes the content use the layout itself,
     * and flag 8 makes it visible, otherwise invisible.
     */
    public final void layoutChildren(Context context, ElMorroAbsoluteLayout layout, boolean runExtraLayouts) {
        // Index of the next layout child, advanced only for non-hidden contents. Example: with
        // contents hidden A, then B, then C, B gets child 0 and C gets child 1.
        int count = 0;
        for (Iterator it = this.blockContents.iterator(); it.hasNext();) {
            BlockContent content = (BlockContent) it.next();
            if (!(content.isHidden())) {
                // Assigns the shared field, so after the loop it refers to the view of the last
                // content handled.
                currentView = (ElMorroAbsoluteLayout) layout.getChildAt(count);
                if (this.blockType == 4) {
                    if ((this.flags & 16) == 16) {
                        if (!runExtraLayouts) {
                            // Returning here ends the whole loop, so later contents are not
                            // attached either.
                            return;
                        }
                        // The layout itself replaces the child chosen above, for this content and
                        // any later one that reaches this point.
                        currentView = layout;
                    }
                    if ((this.flags & 8) == 8) {
                        currentView.setVisibility(View.VISIBLE);
                    } else {
                        currentView.setVisibility(View.INVISIBLE);
                    }
                }
                content.attachLayout(context, currentView);
                count++;
            }
        }
    }

    /**
     * isShown is also false when an ancestor is hidden, and in that case this sets the view
     * visible rather than invisible.
     */
    public final void toggleVisibility() {
        if (this.currentView != null) {
            if (this.currentView.isShown()) {
                this.currentView.setVisibility(View.INVISIBLE);
            } else {
                this.currentView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void showView() {
        if (this.currentView != null) {
            this.currentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void detachLayout(Context context, ElMorroAbsoluteLayout layout) {
        // Unlike layoutChildren, each non-hidden content receives the parent layout itself, not
        // one of its children.
        for (Iterator it = this.blockContents.iterator(); it.hasNext();) {
            BlockContent content = (BlockContent) it.next();
            if (!(content.isHidden())) {
                content.detachLayout(context, layout);
            }
        }
    }

    @Override
    public final void hideLayout(Context context, ElMorroAbsoluteLayout view) {
        // Uses the same child numbering as layoutChildren, so the n-th non-hidden content gets
        // child n.
        int count = 0;
        for (Iterator it = this.blockContents.iterator(); it.hasNext();) {
            BlockContent content = (BlockContent) it.next();
            if (!(content.isHidden())) {
                content.hideLayout(context, (ElMorroAbsoluteLayout) view.getChildAt(count));
                count++;
            }
        }
    }

    /**
     * The offset follows the style's pinTo keyword. "left" gives the style's left margin, "right"
     * gives the page width minus this width, and "outer-left" gives an offset from screen and
     * issue sizes. Any other keyword, a null pinTo or no style gives 0. Example: page width 768
     * and width 200 pinned right gives 568.
     */
    public final int computeLeft() {
        final ElMorroViewController viewController = ElMorroViewController.getInstance();
        final int pageWidth = viewController.getPageWidth();
        int leftOffset = 0;
        if (this.bStyle != null && this.bStyle.getPinTo() != null) {
            final String pinTo = this.bStyle.getPinTo();
            if (pinTo.equals("left")) {
                leftOffset = this.bStyle.getMarginLeft();
            } else if (pinTo.equals("outer-left")) {
                // Example: screen width 1280, issue height 1024, controller left margin 50 and
                // style left margin 10 give (256 / 2) - 50 + 10 = 88.
                leftOffset = ((viewController.getScreenWidth() - viewController.getIssue().getHeight()) / 2) - viewController.getMarginLeft() + this.bStyle.getMarginLeft();
            } else if (pinTo.equals("right")) {
                leftOffset = pageWidth - this.width;
            } else if (pinTo.equals("outer-right")) {
            }
        }
        return leftOffset;
    }

    /**
     * Vertical counterpart of computeLeft driven by vPinTo. "top" gives the style's top margin and
     * "bottom" gives the page height minus this height, e.g. 1024 - 300 = 724. Anything else gives
     * 0.
     */
    public final int computeTop() {
        final ElMorroViewController viewController = ElMorroViewController.getInstance();
        final int pageHeight = viewController.getPageHeight();
        int topOffset = 0;
        if (this.bStyle != null && this.bStyle.getVPinTo() != null) {
            final String vPinTo = this.bStyle.getVPinTo();
            if (vPinTo.equals("top")) {
                topOffset = this.bStyle.getMarginTop();
            } else if (vPinTo.equals("outer-top")) {
                // Example: screen height 1024, issue height 768, controller top margin 20 and
                // style top margin 0 give (256 / 2) - 20 + 0 = 108.
                topOffset = ((viewController.getScreenHeight() - viewController.getIssue().getHeight()) / 2) - viewController.getMarginTop() + this.bStyle.getMarginTop();
            } else if (vPinTo.equals("bottom")) {
                topOffset = pageHeight - this.height;
            } else if (vPinTo.equals("outer-bottom")) {
            }
        }
        return topOffset;
    }

    /**
     * Only the first content is handled, and only when it is not hidden and the block belongs to a
     * slide; it gets child 0. The local currentView shadows the field, so this call does not
     * change what toggleVisibility acts on.
     */
    @Override
    public final void attachLayoutFile(Context context, ElMorroAbsoluteLayout layout, boolean runContentLayout, File layoutFile) {
        BlockContent currentContent = null;
        ElMorroAbsoluteLayout currentView = null;
        if (this.blockContents.size() > 0) {
            currentContent = (BlockContent) this.blockContents.elementAt(0);
            if (!(currentContent.isHidden())) {
                currentView = (ElMorroAbsoluteLayout) layout.getChildAt(0);
                if (this.slide != null) {
                    currentContent.attachLayoutFile(context, currentView, runContentLayout, layoutFile);
                }
            }
        }
    }

    /**
     * Follows the same rule as attachLayoutFile: the first content, if not hidden and the block
     * has a slide, hides the thumbnail in child 0.
     */
    public final void hideThumbnail(ElMorroAbsoluteLayout layout) {
        BlockContent currentContent = null;
        ElMorroAbsoluteLayout currentView = null;
        if (this.blockContents.size() > 0) {
            currentContent = (BlockContent) this.blockContents.elementAt(0);
            if (!(currentContent.isHidden())) {
                currentView = (ElMorroAbsoluteLayout) layout.getChildAt(0);
                if (this.slide != null) {
                    currentContent.hideThumbnail(currentView);
                }
            }
        }
    }

    /**
     * True when any content is a MediaBlock. getMediaBlock returns the first such one.
     */
    public final boolean hasMediaBlock() {
        boolean hasMediaBlock = false;
        for (int i = 0; i < this.blockContents.size(); i++) {
            BlockContent content = (BlockContent) this.blockContents.elementAt(i);
            if (content instanceof MediaBlock) {
                hasMediaBlock = true;
                break;
            }
        }
        return hasMediaBlock;
    }

    /**
     * Scans in list order, so it returns the same item that hasMediaBlock detects, or null when
     * there is none.
     */
    public final MediaBlock getMediaBlock() {
        for (int i = 0; i < this.blockContents.size(); i++) {
            BlockContent content = (BlockContent) this.blockContents.elementAt(i);
            if (content instanceof MediaBlock) {
                return (MediaBlock) content;
            }
        }
        return null;
    }

    /**
     * Collects only the PageImage contents that are hidden: the overlays a MediaBlock shows its
     * play state on. A new vector is built on every call.
     */
    public final Vector getOverlayImages() {
        final Vector overlayImages = new Vector();
        for (int i = 0; i < this.blockContents.size(); i++) {
            BlockContent content = (BlockContent) this.blockContents.elementAt(i);
            if (content.isHidden()) {
                if (content instanceof PageImage) {
                    overlayImages.add(content);
                }
            }
        }
        return overlayImages;
    }

    /**
     * Only MediaBlock contents are passed the delta; other contents keep the position they already
     * have.
     */
    public final void positionContent(Context context, ElMorroAbsoluteLayout view, Point delta) {
        for (int i = 0; i < this.blockContents.size(); i++) {
            BlockContent content = (BlockContent) this.blockContents.elementAt(i);
            if (content instanceof MediaBlock) {
                content.positionView(context, view, delta);
            }
        }
    }

    /**
     * Matches snap by exact, case-sensitive text: top 1, inner-top 2, outer-top 3, center 4,
     * bottom 5, inner-bottom 6, outer-bottom 7. Any other text, or null, gives 0.
     */
    public final int getAnchorCode() {
        if (this.snap != null) {
            if (this.snap.equals("top")) {
                return 1;
            }
            if (this.snap.equals("inner-top")) {
                return 2;
            }
            if (this.snap.equals("outer-top")) {
                return 3;
            }
            if (this.snap.equals("center")) {
                return 4;
            }
            if (this.snap.equals("bottom")) {
                return 5;
            }
            if (this.snap.equals("inner-bottom")) {
                return 6;
            }
            if (this.snap.equals("outer-bottom")) {
                return 7;
            }
        }
        return 0;
    }

    /**
     * Deletes the block row and its rows in both link tables for dbId, then calls update on each
     * content and then each area, returning false at the first one that fails. An exception is
     * swallowed and yields false. A closed database yields true with nothing done.
     */
    @Override
    public final boolean update(SQLiteDatabase database) {
        boolean ok = false;
        try {
            if (database.isOpen()) {
                // The same one-element argument array is bound to the placeholder in all three
                // deletes.
                final String [] args = new String [] {new Long(this.dbId).toString()};
                database.delete("block", "_id = ?", args);
                database.delete("blockBlockContent", "blockId = ?", args);
                database.delete("blockClickableAreas", "blockId = ?", args);
                for (int i =0; i < this.blockContents.size(); i++) {
                    final BlockContent content = (BlockContent) this.blockContents.elementAt(i);
                    if (!content.update(database)) {
                        return false;
                    }
                }
                for (int i = 0; i < this.clickableAreas.size(); i++) {
                    final ClickableArea area = (ClickableArea) this.clickableAreas.elementAt(i);
                    if (!area.update(database)) {
                        return false;
                    }
                }
            }
            ok = true;
        } catch (Exception ioe) {

        }
        return ok;
    }

    @Override
    public final String toString() {
        return "Block [dbId=" + dbId + ", blockId=" + blockId + ", hang=" + hang +
                ", hangOffset=" + hangOffset + ", height=" + height + ", width=" + width +
                ", order=" + blockOrder + ", snap=" + snap + ", type=" + blockType +
                ", bStyle=" + bStyle + ", y=" + y + ", clickableAreas=" + clickableAreas +
                ", blockContents=" + blockContents + ", slide=" + slide + ", tower=" + tower +
                ", isOffsetAligned=" + isOffsetAligned + ", flags=" + flags + "]";
    }

    /**
     * Adds a block content element to this block.
     *
     * <p>This method also sets this block as the parent block of the given block content element
     * and sets its order to the new number of contents.</p>
     *
     * @param blockContent the block content element to add.
     */
    public final void addBlockContent(BlockContent blockContent) {
        this.blockContents.add(blockContent);
        blockContent.setBlock(this);
        blockContent.setOrder(this.blockContents.size());
    }

    /**
     * Adds a clickable area to this block and sets this block as its owner.
     *
     * @param area a {@link ClickableArea} instance.
     */
    public final void addClickableArea(ClickableArea area) {
        this.clickableAreas.add(area);
        area.setBlock(this);
    }
}
