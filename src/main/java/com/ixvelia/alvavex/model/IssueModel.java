/*
 * Holds one issue's metadata, page geometry and two ordered lists of verticals, regular pages and
 * table-of-contents pages, and persists them in the SQLite tables issue and issueVerticals.
 * Callers set the fields and add IssueRefs, then linkVerticals turns those refs into the two lists
 * from a pool of Vertical objects; mibVersion must be numeric by then. insert writes the issue row
 * and one link row per vertical in a single transaction. load reads the row back, derives page
 * height and width from the device string and the stored scaleFactor, and reloads each linked
 * vertical. While it does so, it reports progress through runnables posted to the view
 * controller's handler.
 */
package com.ixvelia.alvavex.model;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.sort.OrderComparator;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Sizes;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public final class IssueModel implements Persistable {
	/**
	 * Zero until insert or load sets it; SQLiteDatabase.insert gives -1 when the row could not be
	 * written.
	 */
	private long rowId;
	private String brand = "";
	private String directory = "";
	private String issueGuid = "";
	private String issueLongDescription = "";
	private String issueShortDescription = "";
	private String mibVersion = "";
	private String device = "";
	/**
	 * These five stay null unless set, and load copies a column only when it is not SQL NULL.
	 */
	private String title;
	private String description;
	private String slug;
    private String baseAssetsUrl;
    private String releasedAt;
	private int orientation = 0;
	private int longPressOnly = 0;
	private int tocWidth = Sizes.layoutWidth;
	private int tocHeight = Sizes.layoutHeight;

	/**
	 * Raw Vectors of Vertical and IssueRef objects; the order of the ref lists decides the order
	 * in which linkVerticals fills verticals and tocVerticals.
	 */
	private Vector verticals = new Vector();
	private Vector tocVerticals = new Vector();
	private Vector verticalRefs = new Vector();
	private Vector tocRefs = new Vector();
	
	/**
	 * Multiplies the device size in load; setDevice recomputes it only when scaling to the screen
	 * is enabled, and 0 read from the database means no scaling.
	 */
	private double scaleFactor = 1.0;
	/**
	 * Filled only by load, from the stored device string; setDevice works on locals and never
	 * changes these.
	 */
	private int height = 0;
	private int width = 0;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getIssueGuid() {
		return issueGuid;
	}

	public void setIssueGuid(String issueGuid) {
		this.issueGuid = issueGuid;
	}

	public void setIssueLongDescription(String issueLongDescription) {
		this.issueLongDescription = issueLongDescription;
	}

	public void setIssueShortDescription(String issueShortDescription) {
		this.issueShortDescription = issueShortDescription;
	}

	public String getMibVersion() {
		return mibVersion;
	}

	public void setMibVersion(String mibVersion) {
		this.mibVersion = mibVersion;
	}

	/**
	 * The device string's second '_' part is "<height>x<width>", e.g. "a_2048x1536" gives height
	 * 2048, width 1536. Null or empty means 1024 x 768. A non-numeric part throws
	 * NumberFormatException. The string itself is stored unparsed, and scaleFactor changes only
	 * when isScaleToScreen is true.
	 */
	public void setDevice(String device) {
		int height;
		int width;
		if (device == null || device.length() <= 0) {
			height = 1024;
			width = 768;
		} else {
			// the second '_'-separated part holds the page size as <height>x<width>
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('_');
			splitter.setString(device);
			// These values stay in place when the string has no second '_' part, so such a device
			// scales against a 1 x 1 page.
			height = 1;
			width = 1;
			int i = 0;
			for (String s : splitter) {
				switch (i) {
				case 1:
					String[] dimension = s.split("x");
					// A second part without an 'x' has no dimension[1] and throws
					// ArrayIndexOutOfBoundsException.
					height = Integer.valueOf(dimension[0]);
					width = Integer.valueOf(dimension[1]);
					break;
				}
				i++;
			}
		}
        // The screen's short side is divided by the page width and its long side by the page
        // height, and the smaller ratio keeps the whole page visible. Example: page 1024x768 on a
        // 1200x1920 screen gives 1200/768 = 1.5625 and 1920/1024 = 1.875, so 1.5625. On an
        // 800x1280 screen the result is 800/768 ≈ 1.042 against 1.25, so 1.042, which the next
        // line snaps to 1.0.
        if (AppUtils.isScaleToScreen(ElMorroViewController.getInstance().getActivity())) {
            final DisplayMetrics metrics = ElMorroViewController.getInstance().getContext().getResources().getDisplayMetrics();
            double shortScale = (metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
            shortScale /= width;
            double longScale = (metrics.widthPixels > metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
            longScale /= height;
            scaleFactor = (shortScale < longScale) ? shortScale : longScale;
            if (scaleFactor > 0.9 && scaleFactor < 1.1) { scaleFactor = 1.0; }
        }
		this.device = device;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getLongPressOnly() {
		return longPressOnly;
	}

	public void setLongPressOnly(int longPressOnly) {
		this.longPressOnly = longPressOnly;
	}

	public Vector getVerticals() {
		return verticals;
	}
	
	public void addVerticalRef(IssueRef ref) {
		verticalRefs.add(ref);
	}
	
	public void addTocRef(IssueRef ref) {
		tocRefs.add(ref);
	}
	
	/**
	 * The order is 1-based, equal to the list size after the add; indexOfVertical subtracts 1 to
	 * turn it back into a position.
	 */
	private void addVertical(Vertical vertical) {
		verticals.add(vertical);
		vertical.setIssue(this);
		vertical.setVerticalOrder(verticals.size());
	}
	
	private void addTocVertical(Vertical vertical) {
		tocVerticals.add(vertical);
		vertical.setIssue(this);
		vertical.setVerticalOrder(tocVerticals.size());
	}

	public int getTocWidth() {
		return tocWidth;
	}

	public int getTocHeight() {
		return tocHeight;
	}

	public void setTocWidth(int tocWidth) {
		// Zero is treated as unset and falls back to the layout default; the same holds in
		// setTocHeight.
		this.tocWidth = tocWidth == 0 ? Sizes.layoutWidth : tocWidth;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Page height for the reader's current orientation, the same value as
	 * ElMorroViewController.getPageHeight(): height in portrait, width otherwise.
	 */
	public int getPageHeight() {
		return (ElMorroViewController.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? height : width;
	}

	/**
	 * Side of the square thumbnail overlay: the page's longer side, so the overlay covers the
	 * page in either orientation.
	 */
	public int getOverlaySize() {
		return Math.max(height, width);
	}

	public void setTocHeight(int tocHeight) {
		this.tocHeight = tocHeight == 0 ? Sizes.layoutHeight : tocHeight;
	}

	/**
	 * Inside the loops, verticals is the parameter, the pool to search, not the field. Each ref
	 * takes the first matching vertical and unmatched refs are skipped, so the field follows
	 * verticalRefs order. A vertical matched by two refs is added twice and keeps the name of the
	 * later ref. The field is cleared first; tocVerticals is only appended to.
	 */
	public void linkVerticals(Vector verticals) {
		this.verticals.clear();	
		for (Enumeration et = verticalRefs.elements(); et.hasMoreElements();) {
			IssueRef ref = (IssueRef) et.nextElement();
			for (Enumeration ev = verticals.elements(); ev.hasMoreElements();) {
				Vertical vertical = (Vertical) ev.nextElement();
				String refSlug = ref.getRefSlug();
				// mibVersion must already hold a number here; the "" default throws. Before
				// version 2 the slug is matched case-insensitively against getFileName(); from
				// version 2 it must equal the vertical id exactly.
				if (!isVersionTwoOrLater()) {
					if (ref.getRefSlug().equalsIgnoreCase(vertical.getFileName())) {
						vertical.setName(ref.getRefId());
		            	vertical.setSectionBreak(ref.used);
		            	this.addVertical(vertical);
		            	break;
					}
				} else {
					if (refSlug.equals(vertical.getVerticalId())) {
						vertical.setName(ref.getRefId());
		            	vertical.setSectionBreak(ref.used);
		            	this.addVertical(vertical);
		            	break;
					}
				}
			}
		}
		// Same matching for table-of-contents refs, but the results go to tocVerticals with their
		// own 1-based order.
		for (Enumeration et = tocRefs.elements(); et.hasMoreElements();) {
			IssueRef ref = (IssueRef) et.nextElement();
			for (Enumeration ev = verticals.elements(); ev.hasMoreElements();) {
				Vertical vertical = (Vertical) ev.nextElement();
				String refSlug = ref.getRefSlug();
				if (!isVersionTwoOrLater()) {
					if (ref.getRefSlug().equalsIgnoreCase(vertical.getFileName())) {
						vertical.setName(ref.getRefId());
		            	vertical.setSectionBreak(ref.used);
		            	this.addTocVertical(vertical);
		            	break;
					}
				} else {
					if (refSlug.equals(vertical.getVerticalId())) {
						vertical.setName(ref.getRefId());
		            	vertical.setSectionBreak(ref.used);
		            	this.addTocVertical(vertical);
		            	break;
		            }
				}
			}
		}
		Log.d("IMPORT", "verticalRefs size: "+this.verticalRefs.size() +
				", verticals: "+this.verticals.size() +", TocRefs size: " +
				this.tocRefs.size() + ", toc verticals: " + this.tocVerticals.size());
	}

	// ******* Persistable methods **********

	@Override
	public long getId() {
		return rowId;
	}

	@Override
	public long insert(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("brand", brand);
				values.put("directory", directory);
				values.put("issueGUID", issueGuid);
				values.put("issueLongDescription", issueLongDescription);
				values.put("issueShortDescription", issueShortDescription);
				values.put("mibVersion", mibVersion);
				values.put("device", device);
				values.put("scaleFactor", scaleFactor);
				values.put("orientation", orientation);
				values.put("longPressOnly", longPressOnly);
				values.put("tocWidth", tocWidth);
				values.put("tocHeight", tocHeight);
                values.put("title", title);
                values.put("description", description);
                values.put("slug", slug);
                values.put("baseAssetsUrl", baseAssetsUrl);
                values.put("releasedAt", releasedAt);
				this.rowId = db.insert("issue", null, values);
				for (Enumeration e = verticals.elements(); e.hasMoreElements();) {
					Vertical vertical = (Vertical) e.nextElement();
					vertical.insert(db);
					if (vertical.getId() > 0) {
						values = new ContentValues();
						values.put("issueId", rowId);
						values.put("verticalId", vertical.getId());
						db.insert("issueVerticals", null, values);
					}
				}
				for (Enumeration e = tocVerticals.elements(); e.hasMoreElements();) {
					Vertical vertical = (Vertical) e.nextElement();
					vertical.insert(db);
					if (vertical.getId() > 0) {
						values = new ContentValues();
						values.put("issueId", rowId);
						values.put("verticalId", vertical.getId());
						db.insert("issueVerticals", null, values);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
		
		return rowId;
	}

	/**
	 * Needs an open database for anything to load. The second query uses this.rowId, so if no row
	 * matches id it keeps the earlier value and looks up links for that. The return value is
	 * this.rowId.
	 */
	public long load(SQLiteDatabase db, Context ownerContext, int id) {
		ProgressDialog progressDialog = ElMorroViewController.getInstance().getProgressDialog();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT * FROM issue WHERE _id=?", new String[] { Integer.toString(id) });
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // The _id column is read as an int and widened into the long field.
                        this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                        this.brand = cursor.getString(cursor.getColumnIndex("brand"));
                        this.directory = cursor.getString(cursor.getColumnIndex("directory"));
                        this.issueGuid = cursor.getString(cursor.getColumnIndex("issueGUID"));
                        this.issueLongDescription = cursor.getString(cursor.getColumnIndex("issueLongDescription"));
                        this.issueShortDescription = cursor.getString(cursor.getColumnIndex("issueShortDescription"));
                        this.mibVersion = cursor.getString(cursor.getColumnIndex("mibVersion"));
                        this.device = cursor.getString(cursor.getColumnIndex("device"));
                        this.scaleFactor = cursor.getDouble(cursor.getColumnIndex("scaleFactor"));
                        this.orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
                        this.longPressOnly = cursor.getInt(cursor.getColumnIndex("longPressOnly"));
                        this.tocWidth = cursor.getInt(cursor.getColumnIndex("tocWidth"));
                        this.tocHeight = cursor.getInt(cursor.getColumnIndex("tocHeight"));
                        int colIndex = cursor.getColumnIndex("title");
                        if (!cursor.isNull(colIndex)) {
                            this.title = cursor.getString(colIndex);
                        }
                        colIndex = cursor.getColumnIndex("description");
                        if (!cursor.isNull(colIndex)) {
                            this.description = cursor.getString(colIndex);
                        }
                        colIndex = cursor.getColumnIndex("slug");
                        if (!cursor.isNull(colIndex)) {
                            this.slug = cursor.getString(colIndex);
                        }
                        colIndex = cursor.getColumnIndex("baseAssetsUrl");
                        if (!cursor.isNull(colIndex)) {
                            this.baseAssetsUrl = cursor.getString(colIndex);
                        }
                        colIndex = cursor.getColumnIndex("releasedAt");
                        if (!cursor.isNull(colIndex)) {
                            this.releasedAt = cursor.getString(colIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
			// Unlike setDevice, there is no reset to 1 here: without a second '_' part, height and
			// width keep their earlier values, which start at 0.
			if (device == null || device.length() <= 0) {
				height = 1024;
				width = 768;
			} else {
				Log.d("Issue", "device: "+device);
				TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('_');
				splitter.setString(device);
				int i = 0;
				for (String s : splitter) {
					switch (i) {
					case 1:
						String[] dimension = s.split("x");
						height = Integer.valueOf(dimension[0]);
						width = Integer.valueOf(dimension[1]);
						break;
					}
					i++;
				}
			}
			// Example: device "a_1024x768" with scaleFactor 1.33 gives height (int) 1361.92 = 1361
			// and width (int) 1021.44 = 1021. The odd width then drops to 1020.
			if (scaleFactor != 0) {
				height = (int) (height * scaleFactor);
				width = (int) (width * scaleFactor);
				if (width%2 != 0) { width--; }
			}
			Log.d("Issue", "Height = "+height+", Width = "+width);
		}
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("SELECT verticalId FROM issueVerticals WHERE issueId=?",
					new String[] { Long.toString(this.rowId) });
			if (cursor != null) {
				// Progress setup, per-page updates and dismissal all run later on the handler,
				// while this loop reads the cursor.
				Handler handler = ElMorroViewController.getInstance().handler;
				// The dialog's maximum comes from the cursor's count, which includes toc links,
				// but updates are posted only for regular verticals.
				handler.post(new IssueProgressSetup(this, progressDialog, cursor));
				Runnable progressUpdater = new IssueProgressUpdater(this, progressDialog, cursor);
				try {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Vertical vertical = new Vertical(this);
						// A result of 0 or less means the vertical was not loaded; it is skipped
						// and gets no order.
						if (vertical.load(db, cursor.getInt(0)) > 0) {
							if (!vertical.isVerticalToc()) {
								this.addVertical(vertical);
								handler.post(progressUpdater);
							} else {
								this.addTocVertical(vertical);
							}
						}
						cursor.moveToNext();
					}
				} finally {
					cursor.close();
					// Posted in finally, so the dialog is dismissed even when a vertical load
					// throws.
					handler.post(new IssueProgressDismisser(this, progressDialog));
				}
			}
			if (verticals.size() > 0) {
				// Only regular verticals are sorted; toc verticals keep the order of the link
				// rows.
				Collections.sort(verticals, new OrderComparator());
			}
		}
		
		return rowId;
	}

	@Override
	public boolean update(SQLiteDatabase db) {
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				String[] id = new String[] { Long.valueOf(rowId).toString() };
				db.delete("issue", "_id = ?", id);
				db.delete("issueVerticals", "issueId = ?", id);
				for (Enumeration ev = verticals.elements(); ev.hasMoreElements();) {
					Vertical vertical = (Vertical) ev.nextElement();
					if (!vertical.update(db)) {
						db.endTransaction();
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				db.endTransaction();
				return false;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		File resourceDir = new File(this.directory);
		if (resourceDir.exists()) {
			AppUtils.deleteRecursively(resourceDir);
		}
		
		return true;
	}
	
	/**
	 * Gives the 0-based position recorded by addVertical for the first vertical with this id, or
	 * -1 when none matches.
	 */
	public int indexOfVertical(String verticalId) {
        for (Enumeration ev = verticals.elements(); ev.hasMoreElements();) {
            Vertical vertical = (Vertical) ev.nextElement();
            if (vertical.getVerticalId().equals(verticalId)) {
                return vertical.getVerticalOrder() - 1;
            }
        }
		return -1;
	}

    /**
     * Compares mibVersion as a double: "1.5" gives false, while "2" and "2.1" give true.
     */
    public boolean isVersionTwoOrLater() {
        return (Double.valueOf(mibVersion) < 2.0) ? false : true;
    }

	public void deleteXmlFiles() {
		File resourceDir = new File(this.directory);
		if (resourceDir.exists()) {
			File metaFile = new File(resourceDir + File.separator + "issue.xml");
			if (metaFile.exists()) {
				metaFile.delete();
			}
			// Before version 2 the whole verticals folder is removed. From version 2 only each
			// subfolder's vertical.xml is deleted and the other files stay.
			if (!isVersionTwoOrLater()) {
				File verticalsDir = new File(resourceDir + File.separator + "verticals");
				if (verticalsDir.exists()) {
					AppUtils.deleteRecursively(verticalsDir);
				}
			} else {
				File files[] = new File(resourceDir + File.separator + "verticals").listFiles();
				// listFiles gives null when the verticals folder is missing or not a directory,
				// and then nothing happens.
				if (files != null) {
					for (File file : files) {
						File metaVerticalFile = new File(file + File.separator + "vertical.xml");
						if (metaVerticalFile.exists()) {
							metaVerticalFile.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * True when this issue's row is in the given database.
	 */
	public boolean isAvailableIn(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT _id FROM issue WHERE _id=?", new String[] { Long.toString(rowId) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public boolean hasTocVerticals() {
		return tocVerticals.size() > 0;
	}
	
	public Vertical getFirstTocVertical() {
		// Gives null when there are no toc verticals, so callers must check.
		return this.hasTocVerticals() ? (Vertical) tocVerticals.elementAt(0) : null;
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setBaseAssetsUrl(String baseAssetsUrl) {
        this.baseAssetsUrl = baseAssetsUrl;
    }

    public void setReleasedAt(String releasedAt) {
        this.releasedAt = releasedAt;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }
}
