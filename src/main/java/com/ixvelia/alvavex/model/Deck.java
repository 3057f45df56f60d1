/*
 * Keeps an ordered list of slides that belong to one Vertical, computes block positions within
 * each slide, and drives which slide layouts inside a DeckView hold live content. The slide at
 * list position i is paired with child view i of the DeckView, so createSlideViews must add one
 * layout per slide before the show, hide, hit-test and visibility methods look views up by index.
 * updateVisibleSlides keeps only the current page attached, plus its neighbours when conserveSpace
 * is set, and uses each layout's locked flag to track which ones hold content. Persistence writes
 * the deck row plus one deckSlides junction row per saved slide.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Pair;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.DeckView;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;

import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a collection of slides in an issue
 */
public final class Deck implements Persistable {

    private Vertical owner;
    private long rowId;            // persistence row ID
    /**
     * Raw Vector of Slide objects; list order is page order and must match the order of child
     * views in the DeckView.
     */
    private Vector slides = new Vector();
    /**
     * Sum of slide heights from the last layoutSlides call, or the stored value after load.
     */
    private int height;

    public Deck(Vertical owner) {
        this.owner = owner;
    }

    public final Vector getSlides() {
        return slides;
    }

    public final Vertical getOwner() {
        return owner;
    }

    public final void setOwner(Vertical owner) {
        this.owner = owner;
    }

    /**
     * Adds a document representation to the deck
     */
    public final void addSlide(Slide slide) {
        // Slide order is 1-based and taken from the list size after adding, so the first slide
        // gets 1 and the second gets 2; methods that need page indices subtract one.
        slides.add(slide);

        // tell the document who owns it
        slide.setDeck(this);

        // remember the slide order
        slide.setSlideOrder(slides.size());
    }

    /**
     * Lay out the contents of all the slides in the issue
     */
    public final void layoutSlides() {
        // Normal blocks are stacked top to bottom. A hang block is placed at its hang offset below
        // the bottom of the blocks stacked so far, and it does not push the blocks after it. For
        // example, normal blocks of height 100 and 50 with a hang block of offset 20 between them
        // get y values 0, 120 and 100, and the next block would start at 150.
        int totalHeight = 0;

        // lay out all the slides
        for (int slideIndex = 0; slideIndex < slides.size(); slideIndex++) {
            Slide s = (Slide) slides.elementAt(slideIndex);
            int blockOffset = 0;

            // lay out all the blocks on the slide
            for (int j = 0; j < s.getBlocks().size(); j++) {
                Block b = (Block) s.getBlocks().elementAt(j);

                if (b.isHang()) {
                    // for hang blocks, just reflect the original offset
                    b.setY(b.getHangOffset() + blockOffset);
                } else {
                    // for normal content, track block by block
                    b.setY(blockOffset);
                    blockOffset = b.getY() + b.getAdjustedHeight();
                }
            }

            // accumulate the slide heights
            totalHeight += s.getHeight();
        }

        // The deck height comes from each slide's own reported height, not from the block offsets
        // computed above.
        height = totalHeight;
    }

    @Override
    public final long getId() {
        return rowId;
    }

    /**
     * Writes the deck row first so its id is available for the junction rows. A slide whose insert
     * returns zero or less gets no junction row. Any exception stops the loop, prints the trace
     * and still returns the deck row id.
     */
    @Override
    public final long insert(SQLiteDatabase db) {
        try {
            // add entry to the deck table
            ContentValues values = new ContentValues();
            values.put("height", height);
            rowId = db.insert("deck", null, values);

            // insert the slides
            for (int i = 0; i < slides.size(); i++) {
                Slide s = (Slide) slides.elementAt(i);
                if (s.insert(db) > 0) {
                    // create entry into junction table
                    ContentValues deckSlideValues = new ContentValues();
                    deckSlideValues.put("deckId", rowId);
                    deckSlideValues.put("slideId", s.getId());
                    db.insert("deckSlides", null, deckSlideValues);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }

    /**
     * Loads the deck row, then every slide listed in deckSlides for it, appending each through
     * addSlide so slide order follows the junction query's row order. If no deck row matches,
     * this.rowId keeps its previous value and that value is used for the slide query.
     */
    public final long load(SQLiteDatabase db, int rowId) {
        // fetch record from deck table
        if (db.isOpen()) {
            Cursor c = db.rawQuery("SELECT * FROM deck WHERE _id=?", new String[]{Integer.toString(rowId)});
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        // load values into the deck
                        this.rowId = c.getInt(c.getColumnIndex("_id"));
                        height = c.getInt(c.getColumnIndex("height"));
                    }
                } finally {
                    c.close();
                }
            }
        }

        // fetch the slides
        if (db.isOpen()) {
            Cursor junctionCursor = db.rawQuery("SELECT slideId FROM deckSlides WHERE deckId=?",
                    new String[]{Long.toString(this.rowId)});
            // When moveToFirst is false there are no slides, and the else branch still closes the
            // cursor.
            if (junctionCursor != null && junctionCursor.moveToFirst()) {
                try {
                    // use the slide id to load each slide
                    while (!junctionCursor.isAfterLast()) {
                        Slide s = new Slide();
                        // Slides whose load returns zero or less are dropped, so the remaining
                        // slides still get consecutive order numbers from addSlide.
                        if (s.loadFromDatabase(db, junctionCursor.getInt(0)) > 0) {
                            addSlide(s);
                        }
                        junctionCursor.moveToNext();
                    }
                } finally {
                    junctionCursor.close();
                }
            } else if (junctionCursor != null) {
                junctionCursor.close();
            }
        }

        return this.rowId;
    }

    /**
     * Hides the content of the slide views for all of the slides in the document
     */
    public final void hideSlideViews(Context context, DeckView deckView) {
        // Only indices that have both a slide and a child view are touched, so a DeckView with
        // fewer children than slides leaves the later slides alone.
        int viewCount = Math.min(slides.size(), deckView.getChildCount());

        for (int i = 0; i < viewCount; i++) {
            // get the appropriate slide content
            Slide s = (Slide) slides.elementAt(i);
            if (s != null) {
                // get the appropriate view
                View view = deckView.getChildAt(i);
                if (view != null) {
                    // hide that view
                    s.hideLayout(context, (ElMorroAbsoluteLayout) view);
                }
            }
        }
    }

    /**
     * Looks at all pages and favours showing the prior and next pages,
     * either locking or unlocking pages as appropriate.
     */
    public final void updateVisibleSlides(Context context, DeckView deckView,
                                          int fixedPageIndex, boolean conserveSpace,
                                          boolean allowDestructiveLayout) {
        int indexFirst, indexLast;
        // Changes are collected during the scan and applied afterwards in a fixed order: deletes,
        // then imports, then re-layouts.
        Vector importEvents = new Vector();
        Vector deleteEvents = new Vector();
        Vector reLayoutEvents = new Vector();

        // compute the window of pages which will
        // be reflected
        if (conserveSpace) {
            // With conserveSpace set, the window is the fixed page plus its neighbours. For 10
            // slides and page 3 that is pages 2 to 4, while page 0 gives indexFirst -1 and page 9
            // gives indexLast -1. A value of -1 matches no slide whose order came from addSlide,
            // so it means no neighbour. Without conserveSpace only the fixed page is kept.
            indexFirst = fixedPageIndex > 0 ? fixedPageIndex - 1 : -1;
            indexLast = fixedPageIndex < (slides.size() - 1) ? fixedPageIndex + 1 : -1;
        } else {
            indexFirst = -1;
            indexLast = -1;
        }
        for (int i = 0; i < slides.size(); i++) {
            Slide s = (Slide) slides.elementAt(i);

            // only use the layout views if there is one for every slide
            if (deckView.getChildCount() >= slides.size()) {
                ElMorroAbsoluteLayout el = (ElMorroAbsoluteLayout) deckView.getChildAt(i);

                // adjust for 0-based addressing
                int slideOrder = s.getSlideOrder() - 1;
                if (fixedPageIndex == slideOrder || slideOrder == indexFirst || slideOrder == indexLast) {
                    // The locked flag marks a layout that already holds live content, so a page
                    // already inside the window is not imported again.
                    if (!el.getLocked()) {
                        Logger.log("ELMORRO", "IMPORT slide: " + i);

                        el.setLocked(true);
                        importEvents.add(new Pair(s, el));
                    }
                } else {
                    // A locked layout outside the window is unlocked and queued for removal; an
                    // unlocked one is only queued for re-layout when allowDestructiveLayout is
                    // true.
                    if (el.getLocked()) {
                        Logger.log("ELMORRO", "DELETE slide: " + i);

                        el.setLocked(false);
                        deleteEvents.add(new Pair(s, el));
                    } else {
                        // re-layout the slide so that all asset views have up-to-date
                        // layout parameters
                        if (allowDestructiveLayout) {
                            reLayoutEvents.add(new Pair(s, el));
                        }
                    }
                }
            }
        }
        // process the delete events
        for (int i = 0; i < deleteEvents.size(); i++) {
            // unlock the slide before hiding it
            ((ElMorroAbsoluteLayout) ((Pair) deleteEvents.elementAt(i)).second).setLocked(false);
            ((Slide) ((Pair) deleteEvents.elementAt(i)).first).hideLayout(context,
                    (ElMorroAbsoluteLayout) ((Pair) deleteEvents.elementAt(i)).second);
        }
        // process the import events
        for (int i = 0; i < importEvents.size(); i++) {
            // hide the content immediately
            ((Slide) ((Pair) importEvents.elementAt(i)).first).hideLayout(context,
                    (ElMorroAbsoluteLayout) ((Pair) importEvents.elementAt(i)).second);

            // instantiate content
            ((Slide) ((Pair) importEvents.elementAt(i)).first).attachLayout(context,
                    (ElMorroAbsoluteLayout) ((Pair) importEvents.elementAt(i)).second);
            // lock it
            ((ElMorroAbsoluteLayout) ((Pair) importEvents.elementAt(i)).second).setLocked(true);

            // hide the thumbnail after a delay
            ((Slide) ((Pair) importEvents.elementAt(i)).first).scheduleThumbnailHide(context,
                    (ElMorroAbsoluteLayout) ((Pair) importEvents.elementAt(i)).second);
        }
        // process the relayout events
        for (int i = 0; i < reLayoutEvents.size(); i++) {
            // redo the page layout
            ((Slide) ((Pair) reLayoutEvents.elementAt(i)).first).attachLayoutFile(context,
                    (ElMorroAbsoluteLayout) ((Pair) reLayoutEvents.elementAt(i)).second, false, null);
        }
    }

    /**
     * Create a series of empty layouts used to host the slides
     */
    public final void createSlideViews(Context context, DeckView deckView) {
        // create and add each of the layout instances
        for (Slide slide : (Vector<Slide>) slides) {
            // create an empty layout
            ElMorroAbsoluteLayout abs = new ElMorroAbsoluteLayout(context);

            // Placeholders are added in list order, which creates the index pairing between slides
            // and DeckView children that the other view methods rely on; slide.detachLayout fills
            // each one before it is added.
            AbsoluteLayout.LayoutParams layoutParams =
                    new AbsoluteLayout.LayoutParams(slide.getHeight(),
                            slide.getHeight(),
                            0, 0);
            abs.setBackgroundColor(AppUtils.parseColor(slide.getBackgroundColor(), Color.WHITE, Color.WHITE));
            abs.setLayoutParams(layoutParams);

            // attach the slide content
            slide.detachLayout(context, abs);

            // add the view to the host
            deckView.addView(abs);
        }
    }

    /**
     * Gets the slide with the given ID.
     */
    public final Slide findSlide(String id) {
        // Linear search that returns the first slide whose id equals the argument, or null when
        // none does.
        Iterator iterator = slides.iterator();
        while (iterator.hasNext()) {
            Slide slide = (Slide) iterator.next();
            if (slide.getSlideId().equals(id)) {
                return slide;
            }
        }
        return null;
    }

    /**
     * Shows the first slide.
     */
    public final void showFirstSlide(Context context, DeckView deckView) {
        // Attaches the first slide's layout file to child view 0 with fade-in requested; an empty
        // deck does nothing.
        if (slides.size() > 0) {
            // slot 0 holds the first page
            Slide s = (Slide) slides.elementAt(0);

            s.attachLayoutFile(context,
                    (ElMorroAbsoluteLayout) deckView.getChildAt(0),
                    true, null);
        }
    }

    /**
     * Schedules hiding the thumbnail of the first slide in the deck
     */
    public final void scheduleFirstThumbnailHide(Context context, DeckView deckView) {
        if (slides.size() > 0) {
            // slot 0 holds the first page
            Slide currentSlide = (Slide) slides.elementAt(0);

            currentSlide.scheduleThumbnailHide(context,
                    (ElMorroAbsoluteLayout) deckView.getChildAt(0));
        }
    }

    /**
     * Returns the clickable area hit by the specified point
     * on the given page, or null if there is none.
     */
    public final ClickableArea hitTest(Point hitPoint, DeckView deckView, int pageIndex) {
        // An out-of-range page index returns null instead of throwing.
        if (pageIndex >= 0 && pageIndex < slides.size()) {
            Slide fullPageSlide = (Slide) slides.elementAt(pageIndex);
            ClickableArea clickableArea = fullPageSlide.hitTest(hitPoint, (ElMorroAbsoluteLayout) deckView.getChildAt(pageIndex));
            if (clickableArea != null) {
                return clickableArea;
            }
        }
        return null;
    }

    /**
     * Returns the page number where the element is located
     * or -1 if not found.
     */
    public final int findPageIndex(String elementId) {
        // find the slide that contains the element we need
        for (Slide fullPageSlide : (Vector<Slide>) slides) {
            // A page matches if its own id or the id of any of its blocks equals elementId; the
            // first match in list order wins.
            boolean foundIt = fullPageSlide.getSlideId().equals(elementId);

            if (!foundIt) {
                for (int i = 0; i < fullPageSlide.getBlocks().size(); i++) {
                    Block b = (Block) fullPageSlide.getBlocks().elementAt(i);
                    if (b.getBlockId().equals(elementId)) {
                        foundIt = true;
                        break;
                    }
                }
            }

            if (foundIt) {
                // return the 1-based page order, subtracting
                // 1 to make it 0 based
                return fullPageSlide.getSlideOrder() - 1;
            }
        }
        return -1;
    }

    /**
     * Lays out the views of all elements in every slide.
     */
    public final void layoutElements(DeckView deckView) {
        // slideIndex tracks the DeckView child paired with the current slide, because the enhanced
        // for loop gives no index.
        int slideIndex = 0;

        for (Slide slide : (Vector<Slide>) slides) {
            // get the layout for this slide
            ElMorroAbsoluteLayout slideLayout = (ElMorroAbsoluteLayout) deckView.getChildAt(slideIndex);

            // lay out each element within the slide
            if (slideLayout != null && slide.getBlocks() != null) {
                // Only as many blocks as there are child views get positioned, which assumes the
                // slide layout's children were added in block order.
                int numContentViews = Math.min(slide.getBlocks().size(), slideLayout.getChildCount());
                for (int blockIndex = 0; blockIndex < numContentViews; blockIndex++) {
                    // get the layout parameters for this element
                    Block b = (Block) slide.getBlocks().elementAt(blockIndex);

                    // get the content view
                    ElMorroAbsoluteLayout blockLayout = (ElMorroAbsoluteLayout) slideLayout.getChildAt(blockIndex);

                    // Existing params are changed in place and then reapplied with
                    // setLayoutParams, which makes the view pick up the new size and position.
                    AbsoluteLayout.LayoutParams layoutParams =
                            (AbsoluteLayout.LayoutParams) blockLayout.getLayoutParams();

                    // transfer values into the layout params
                    // then apply the updated parameters
                    if (layoutParams == null) {
                        layoutParams = new AbsoluteLayout.LayoutParams(
                                b.getAdjustedWidth(),
                                b.getAdjustedHeight(),
                                b.computeLeft(),
                                b.computeTop()
                        );
                    } else {
                        // update the existing params instead of
                        // making a whole new instance
                        layoutParams.width = b.getAdjustedWidth();
                        layoutParams.height = b.getAdjustedHeight();
                        layoutParams.x = b.computeLeft();
                        layoutParams.y = b.computeTop();
                    }
                    blockLayout.setLayoutParams(layoutParams);
                }
            }
            // next...
            slideIndex++;
        }
    }

    /**
     * Deletes the deck row and its junction rows, then calls update on each slide in order. The
     * first slide that reports failure makes the method return false at once, so later slides are
     * not processed. An exception also yields false; a closed database yields true with no
     * changes.
     */
    @Override
    public final boolean update(SQLiteDatabase database) {
        boolean successful = true;
        try {
            if (database.isOpen()) {
                database.delete("deck", "_id" + " = ?", new String[]{new Long(rowId).toString()});
                database.delete("deckSlides", "deckId" + " = ?", new String[]{new Long(rowId).toString()});

                // persist all slides
                for (int i = 0; i < slides.size(); i++) {
                    Slide slide = (Slide) slides.elementAt(i);
                    if (!slide.update(database)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            successful = false;
        }
        return successful;
    }
}
