/*
 * Holds one vertical of an issue, with its layout flags and an optional deck and tower, and stores
 * it in SQLite. insert() writes the vertical row first, then the deck and the tower, and links
 * each one by id in the verticalDeck and verticalTower tables. load() reads the row back and
 * follows those links to rebuild a Deck and a Tower that point back at this vertical. The id field
 * is the shared state: -1 means not stored yet, and insert(), load() and update() all key on it.
 * The two collect methods walk the tower's blocks first and then every slide of the deck.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.util.Hashtable;
import java.util.Vector;

public final class Vertical implements Persistable {
    /**
     * Issue this vertical belongs to. It is set by the constructor or setIssue, and insert()
     * writes no column for it.
     */
    private IssueModel issue;
    /**
     * Optional deck. setDeck() also makes this vertical the deck's owner, and load() builds it
     * from the first verticalDeck row for this id.
     */
    private Deck deck;
    /**
     * Optional tower. setTower() links it back to this vertical, and load() builds it from the
     * first verticalTower row for this id.
     */
    private Tower tower;
    /**
     * Row id in the vertical table. -1 means no row yet, so insert() adds a full row; zero or more
     * means insert() only rewrites dogEared. SQLiteDatabase.insert returns -1 on failure, so a
     * failed insert leaves the id at -1.
     */
    private long id = -1;
    private String backgroundColor;
    private String knockbackColor;
    private int knockbackAlpha;
    private String name;
    private int verticalOrder;
    private String mibVersion;
    private int orientation;
    private boolean isVerticalToc;
    private boolean dogEared;
    private boolean sectionBreak;
    private boolean towerFollowsDeck;
    private int towerAndDeck;
    private String verticalId;
    private String fileName;

    /**
     * Written to the verticalWeightMB column by insert() and read from it by load().
     */
    private double weightMB;

    private String articleId;

    /**
     * Has a setter and is persisted, but this class has no getter for it.
     */
    private String articlePartId;

    /**
     * String fields start as "" so insert() has a value for each text column. fileName stays null
     * until the parser sets it, and weightMB stays 0 until load() fills it.
     */
    public Vertical(IssueModel issue) {
        this.issue = issue;
        this.mibVersion = "";
        this.backgroundColor = "";
        this.knockbackColor = "";
        this.name = "";
        this.verticalId = "";
        this.articleId = "";
        this.articlePartId = "";
        orientation = 0;
        verticalOrder = 0;
        isVerticalToc = false;
        dogEared = false;
        sectionBreak = false;
        towerFollowsDeck = false;
        towerAndDeck = 0;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * A vertical shown with no issue open would draw its thumbnail overlays at four times their
     * bitmap size. No such vertical is made, so this is always false.
     */
    public boolean isPreview() {
        return false;
    }

    public boolean isDogEared() {
        return dogEared;
    }

    public void setDogEared(boolean dogEared) {
        this.dogEared = dogEared;
    }

    public String getKnockbackColor() {
        return knockbackColor;
    }

    public void setKnockbackColor(String knockbackColor) {
        this.knockbackColor = knockbackColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVerticalOrder() {
        return verticalOrder;
    }

    public void setVerticalOrder(int verticalOrder) {
        Log.d("vertical", "adding vertical " + verticalOrder);
        this.verticalOrder = verticalOrder;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isSectionBreak() {
        return sectionBreak;
    }

    public void setSectionBreak(boolean sectionBreak) {
        this.sectionBreak = sectionBreak;
    }

    public boolean isTowerFollowsDeck() {
        return towerFollowsDeck;
    }

    public void setTowerFollowsDeck(boolean towerFollowsDeck) {
        this.towerFollowsDeck = towerFollowsDeck;
    }

    public void setTowerAndDeck(int towerDeck) {
        this.towerAndDeck = towerDeck;
    }

    public int getTowerAndDeck() {
        return towerAndDeck;
    }

    public String getVerticalId() {
        return verticalId;
    }

    public void setVerticalId(String verticalId) {
        this.verticalId = verticalId;
    }

    public Deck getDeck() {
        return deck;
    }

    public void setDeck(Deck deck) {
        this.deck = deck;
        // The deck must be non-null, because setOwner is called on it straight away and a null
        // deck throws NullPointerException.
        this.deck.setOwner(this);
    }

    public Tower getTower() {
        return tower;
    }

    public void setTower(Tower tower) {
        this.tower = tower;
        // Same rule as setDeck: a null tower throws NullPointerException here.
        tower.setVertical(this);
    }

    public IssueModel getIssue() {
        return issue;
    }

    public void setIssue(IssueModel issue) {
        // Only the reference changes. insert() writes no issue column, so this change is not
        // saved.
        this.issue = issue;
    }

    public void setMibVersion(String version) {
        // mibVersion has no getter in this class; it is only persisted and loaded.
        this.mibVersion  = version;
    }

    @Override
    public long getId() {
        return id;
    }

    public int getKnockbackAlpha() {
        return knockbackAlpha;
    }

    public void setKnockbackAlpha(int knockbackAlpha) {
        this.knockbackAlpha = knockbackAlpha;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setArticlePartId(String articlePartId) {
        this.articlePartId = articlePartId;
    }

    public boolean isVerticalToc() {
        return isVerticalToc;
    }

    public void setVerticalToc(boolean verticalToc) {
        isVerticalToc = verticalToc;
    }

    @Override
    public long insert(SQLiteDatabase db) {
        try {
            // A negative id means this object has no row yet, so the full row and its children are
            // inserted. Otherwise only dogEared is written back.
            if (id < 0) {
                ContentValues cvs = new ContentValues();
                cvs.put("mibVersion", mibVersion);
                cvs.put("backgroundColor", backgroundColor);
                // Booleans are stored by SQLite as 1 or 0, and load() reads them back as ints
                // greater than 0.
                cvs.put("dogEared", Boolean.valueOf(dogEared));
                cvs.put("knockbackColor", knockbackColor);
                cvs.put("name", name);
                cvs.put("verticalOrder", verticalOrder);
                cvs.put("orientation", orientation);
                cvs.put("sectionBreak", sectionBreak);
                cvs.put("towerFollowsDeck", towerFollowsDeck);
                cvs.put("towerAndDeck", towerAndDeck);
                cvs.put("verticalWeightMB", weightMB);
                cvs.put("verticalId", verticalId);
                cvs.put("knockbackAlpha", knockbackAlpha);
                cvs.put("articleId", articleId);
                cvs.put("articlePartId", articlePartId);
                cvs.put("isVerticalTOC", isVerticalToc);

                // id takes the new row id here, or -1 if SQLite rejects the row. This happens
                // before the children are written so that the link rows can reference it.
                id = db.insert("vertical", null, cvs);
                // A link row is written only when the child's own insert returns a positive id. A
                // missing deck, or one that fails to insert, leaves no verticalDeck row.
                if (deck != null && deck.insert(db) > 0) {
                    ContentValues cvf = new ContentValues();
                    cvf.put("verticalId", id);
                    cvf.put("deckId", deck.getId());
                    db.insert("verticalDeck", null, cvf);
                }

                if (tower != null && tower.insert(db) > 0) {
                    ContentValues cvf = new ContentValues();
                    cvf.put("verticalId", id);
                    cvf.put("towerId", tower.getId());
                    db.insert("verticalTower", null, cvf);
                }
            } else {
                // For a stored vertical only the dogEared flag is rewritten; changes to other
                // fields are not saved by this branch.
                ContentValues cva = new ContentValues();
                cva.put("dogEared", Boolean.valueOf(dogEared));
                db.update("vertical", cva, "_id = ?", new String[] { new Long(
                        id).toString() });
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller only sees the id: -1 if the
            // vertical row was never written, or the row id even when a child insert failed.
            e.printStackTrace();
        }
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads the vertical row whose _id equals the argument into the fields, then attaches the
     * first linked deck and tower, and returns id. The parameter shadows the verticalId field, so
     * that field is written through this. If no row matches, the fields keep their earlier values
     * and the link lookups use the id already held, for example -1 on a new object.
     */
    public long load(SQLiteDatabase db, int verticalId) {
        // Each step checks isOpen on its own, so if the database closes partway, the remaining
        // steps are skipped.
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM vertical WHERE _id=?",
                    new String[] { Integer.toString(verticalId) }
            );

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        mibVersion = cursor.getString(cursor.getColumnIndex("mibVersion"));
                        backgroundColor = cursor.getString(cursor.getColumnIndex("backgroundColor"));
                        // Stored booleans come back as ints, and any value above 0 counts as true.
                        dogEared = cursor.getInt(cursor.getColumnIndex("dogEared")) > 0;
                        knockbackColor = cursor.getString(cursor.getColumnIndex("knockbackColor"));
                        name = cursor.getString(cursor.getColumnIndex("name"));
                        verticalOrder = cursor.getInt(cursor.getColumnIndex("verticalOrder"));
                        orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
                        sectionBreak = cursor.getInt(cursor.getColumnIndex("sectionBreak")) > 0;
                        towerFollowsDeck = cursor.getInt(cursor.getColumnIndex("towerFollowsDeck")) > 0;
                        towerAndDeck = cursor.getInt(cursor.getColumnIndex("towerAndDeck"));
                        this.verticalId = cursor.getString(cursor.getColumnIndex("verticalId"));
                        this.weightMB = cursor.getDouble(cursor.getColumnIndex("verticalWeightMB"));
                        this.knockbackAlpha = cursor.getInt(cursor.getColumnIndex("knockbackAlpha"));
                        articleId = cursor.getString(cursor.getColumnIndex("articleId"));
                        articlePartId = cursor.getString(cursor.getColumnIndex("articlePartId"));
                        isVerticalToc = cursor.getInt(cursor.getColumnIndex("isVerticalTOC")) > 0;
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even when a column read
                    // throws.
                    cursor.close();
                }
            }
        }
        if (db.isOpen()) {
            // The lookup uses the field id, not the argument, so it follows the id just read from
            // the row.
            Cursor curs = db.rawQuery("SELECT deckId FROM verticalDeck WHERE verticalId=?",
                    new String[]{Long.toString(id)});
            if (curs != null) {
                try {
                    // Only the first linked deck is used; any further verticalDeck rows for this
                    // id are ignored.
                    if (curs.moveToFirst()) {
                        // setDeck runs before deck.load, so the deck field is set and linked back
                        // to this vertical when load fills it.
                        setDeck(new Deck(this));
                        deck.load(db, curs.getInt(0));
                    }
                } finally {
                    curs.close();
                }
            }
        }
        if (db.isOpen()) {
            Cursor curs = db.rawQuery("SELECT towerId FROM verticalTower WHERE verticalId=?",
                    new String[]{Long.toString(id)});
            if (curs != null) {
                try {
                    if (curs.moveToFirst()) {
                        // Same pattern as the deck: only the first verticalTower row is used, and
                        // the tower is linked before it loads.
                        setTower(new Tower(this));
                        tower.load(db, curs.getInt(0));
                    }
                } finally {
                    curs.close();
                }
            }
        }
        return id;
    }

    /**
     * Maps getMediaId() of the first MediaBlock of every block, tower first, then deck slides. A
     * later block with the same key replaces the earlier one, so deck entries win. Hashtable throws
     * on a null key or value.
     */
    public Hashtable collectMediaBlocks () {
        Hashtable mediaBlocks = new Hashtable();

        if (this.tower != null) {
            Vector towerBlocks = this.tower.getBlocks();
            for (int j = 0; j  < towerBlocks.size(); j ++) {
                Block b = (Block)towerBlocks.elementAt(j);

                if(b.hasMediaBlock()) {
                    MediaBlock mediaBlock = b.getMediaBlock();
                    mediaBlocks.put(mediaBlock.getMediaId(), mediaBlock);
                }
            }
        }

        if (this.deck != null) {

            // Slides are walked in Vector order, so when a media id repeats inside the deck, the
            // last slide's block is kept.
            Vector slides = this.deck.getSlides();
            for(int i = 0; i < slides.size(); i ++) {
                Vector slideBlocks = ((Slide)slides.elementAt(i)).getBlocks();
                for (int j = 0; j  < slideBlocks.size(); j ++) {
                    Block b = (Block)slideBlocks.elementAt(j);
                    if(b.hasMediaBlock()) {
                        MediaBlock mediaBlock = b.getMediaBlock();
                        mediaBlocks.put(mediaBlock.getMediaId(), mediaBlock);
                    }
                }
            }
        }

        return mediaBlocks;
    }

    /**
     * Same walk as collectMediaBlocks, but collects blocks whose type is 4 (popup), keyed by
     * getBlockId(). The same overwrite and null rules apply.
     */
    public Hashtable collectPopupBlocks ()
    {
        Hashtable popups = new Hashtable();

        if (this.tower != null)
        {
            for (int j = 0; j < this.tower.getBlocks().size(); j++)
            {
                Block b = (Block) this.tower.getBlocks().elementAt(j);
                if (b.getBlockType() == 4)
                    popups.put(b.getBlockId(), b);
            }
        }

        if (this.deck != null)
        {
            Vector slides = this.deck.getSlides();
            for (int i = 0; i < slides.size(); i++)
            {
                Vector slideBlocks = ((Slide) slides.elementAt(i)).getBlocks();
                for (int j = 0; j < slideBlocks.size(); j++)
                {
                    Block b = (Block) slideBlocks.elementAt(j);
                    if (b.getBlockType() == 4)
                        popups.put(b.getBlockId(), b);
                }
            }
        }

        return popups;
    }

    /**
     * Returns an empty Vector instead of null when there is no tower, so callers can iterate
     * without a check. With a tower it returns whatever getNamedBlocks() gives.
     */
    public Vector getTowerItems() {
        if(tower != null) {
            return tower.getNamedBlocks();
        } else {
            return new Vector();
        }
    }

    @Override
    public boolean update(SQLiteDatabase db) {
        // Removes the vertical row and both link rows for this id, then lets the tower and the
        // deck update themselves; this method writes no new vertical row. A closed database skips
        // all of this and still returns true.
        if (db.isOpen()) {
            try {
                String[] toDel = new String[] { new Long(id).toString() };
                db.delete("vertical", "_id = ?", toDel);
                db.delete("verticalDeck", "verticalId = ?", toDel);
                db.delete("verticalTower", "verticalId = ?", toDel);

                if (tower != null) {
                    // The first child that fails ends the method with false, and the rows deleted
                    // above stay deleted.
                    if (!tower.update(db)) {
                        return false;
                    }
                }
                if (deck != null) {
                    if (!deck.update(db)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any exception during the deletes or the child updates is reported as false.
                return false;
            }
        }
        return true;
    }

    public boolean hasFirstSlideThumbnail() {
        // Needs a deck with at least one slide. A null deck throws NullPointerException, and an
        // empty slide Vector throws ArrayIndexOutOfBoundsException.
        return ((Slide)deck.getSlides().elementAt(0)).getThumbnail()!=null;
    }

    /**
     * Same precondition as hasFirstSlideThumbnail: no null or empty check is made here.
     */
    public void loadFirstSlideThumbnail() {
        ((Slide)deck.getSlides().elementAt(0)).loadThumbnail();
    }

    public void clearFirstSlideThumbnail() {
        // Unlike the has and load methods, this one checks for a missing deck or an empty slide
        // list, and in either case does nothing.
        if(deck!=null && deck.getSlides().size()>0) {
            ((Slide)deck.getSlides().elementAt(0)).clearThumbnail();
        }
    }

    public int getRendererOrientation() {
        // The stored orientation goes through the view controller singleton, which returns the
        // orientation the renderer uses.
        return ElMorroViewController.getInstance().getEffectiveOrientation(orientation);
    }
}
