/*
 * Creates and migrates the app's SQLite file "elMorro.sqlite" through Android's SQLiteOpenHelper.
 * The helper calls onCreate when the file has no schema yet, and onUpgrade when the stored version
 * is below the one passed to the constructor. onCreate builds the whole current schema in one
 * pass: entity tables keyed by an autoincrement _id, plus link tables that pair two integer ids,
 * each with indexes on the columns used for lookups. onUpgrade instead replays numbered steps one
 * at a time from the stored version up to the target, so an old database ends with the same
 * columns a fresh one gets. Step 3 also rewrites values in a shared preferences file, using the
 * context kept by the constructor.
 */
package com.ixvelia.alvavex.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvelia.alvavex.util.Logger;

public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Kept so that step 3 of onUpgrade can open the preferences file; onCreate does not use it.
	 */
	private Context context;

	public DatabaseHelper(Context context) {
		// Version 9 must match the highest case in onUpgrade and the schema built in onCreate.
		// Raising it needs a new case that brings existing databases to the columns onCreate
		// creates, or fresh and upgraded installs would differ.
		super(context, "elMorro.sqlite", null, 9);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Logger.log("DB", "Create DB");
		// The schema below already holds every column that the upgrade steps add, such as
		// transparencyFlag on html and doubleTap on tower. A new install is stamped at version 9
		// and never runs onUpgrade.
		try {
			// create the necessary tables and indexes
			db.execSQL("CREATE TABLE issue (_id INTEGER PRIMARY KEY AUTOINCREMENT, brand TEXT NOT NULL,directory TEXT NOT NULL,issueGUID TEXT NOT NULL,issueLongDescription TEXT NOT NULL,issueShortDescription TEXT NOT NULL,mibVersion TEXT NOT NULL,device TEXT NOT NULL,scaleFactor DOUBLE DEFAULT 1.0,orientation INTEGER DEFAULT 0,longPressOnly INTEGER DEFAULT 0,tocWidth INTEGER DEFAULT 0,tocHeight INTEGER DEFAULT 0,title TEXT,description TEXT,slug TEXT,baseAssetsUrl TEXT,releasedAt TEXT);");
            // Both the integer _id and the text issueGUID get an index, so rows can be found by
            // either key.
            db.execSQL("CREATE INDEX idx_issueDBId ON issue (_id);");
            db.execSQL("CREATE INDEX idx_issueGUID ON issue (issueGUID);");

			// Link table pairing an issue with a vertical; it has no key or unique constraint of
			// its own, so lookups rely on the two indexes that follow.
			db.execSQL("CREATE TABLE issueVerticals (issueId INTEGER NOT NULL, verticalId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_ivIssueId ON issueVerticals (issueId);");
            db.execSQL("CREATE INDEX idx_ivVerticalId ON issueVerticals (verticalId);");

            db.execSQL("CREATE TABLE vertical (_id INTEGER PRIMARY KEY AUTOINCREMENT, mibVersion TEXT NOT NULL,backgroundColor TEXT NOT NULL,dogEared INTEGER DEFAULT 0,knockbackColor TEXT NOT NULL,name TEXT NOT NULL,verticalOrder INTEGER DEFAULT 0,orientation INTEGER DEFAULT 0,sectionBreak INTEGER DEFAULT 0,towerFollowsDeck INTEGER DEFAULT 0,towerAndDeck INTEGER DEFAULT 0,verticalWeightMB REAL,verticalId TEXT NOT NULL,knockbackAlpha INTEGER DEFAULT 0,articleId TEXT NOT NULL,articlePartId TEXT NOT NULL,isVerticalTOC INTEGER DEFAULT 0);");
            db.execSQL("CREATE INDEX idx_verticalDBId ON vertical (_id);");
            db.execSQL("CREATE INDEX idx_verticalId ON vertical (verticalId);");

			// verticalDeck and verticalTower tie a vertical row to deck and tower rows in the same
			// two-column way.
			db.execSQL("CREATE TABLE verticalDeck (verticalId INTEGER NOT NULL, deckId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_vdVerticalId ON verticalDeck (verticalID);");
            db.execSQL("CREATE INDEX idx_vdDeckId ON verticalDeck (deckID);");

			db.execSQL("CREATE TABLE verticalTower (verticalId INTEGER NOT NULL, towerId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_vtVerticalId ON verticalTower (verticalID);");
            db.execSQL("CREATE INDEX idx_vtTowerId ON verticalTower (towerId);");

			db.execSQL("CREATE TABLE tower (_id INTEGER PRIMARY KEY AUTOINCREMENT, height INTEGER, doubleTap INTEGER DEFAULT 1);");
            db.execSQL("CREATE INDEX idx_towerDBId ON tower (_id);");

			// towerBlocks.blockId holds block._id, as step 6 of onUpgrade matches them directly;
			// slideBlocks is queried the same way there.
			db.execSQL("CREATE TABLE towerBlocks (towerId INTEGER NOT NULL, blockId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_tbTowerId ON towerBlocks (towerId);");
            db.execSQL("CREATE INDEX idx_tbBlockId ON towerBlocks (blockId);");

			db.execSQL("CREATE TABLE towerTransitions (towerId INTEGER NOT NULL, transitionId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_ttTowerId ON towerTransitions (towerId);");
            db.execSQL("CREATE INDEX idx_ttTransitionId ON towerTransitions (transitionId);");

			db.execSQL("CREATE TABLE deck (_id INTEGER PRIMARY KEY AUTOINCREMENT, height INTEGER);");
            db.execSQL("CREATE INDEX idx_deckDBId ON deck (_id);");

			db.execSQL("CREATE TABLE deckSlides (deckId INTEGER NOT NULL, slideId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_tbDeckId ON deckSlides (deckId);");
            db.execSQL("CREATE INDEX idx_tbSlideId ON deckSlides (slideId);");

			db.execSQL("CREATE TABLE transition (_id INTEGER PRIMARY KEY AUTOINCREMENT, easing TEXT NOT NULL,effect TEXT NOT NULL,toSlide TEXT NOT NULL);");
            db.execSQL("CREATE INDEX idx_transitionlDBId ON transition (_id);");

			db.execSQL("CREATE TABLE transitionBlock (transitionId INTEGER NOT NULL, blockId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_tbTransitionId ON transitionBlock (transitionId);");
            db.execSQL("CREATE INDEX idx_ttbBlockId ON transitionBlock (blockId);");

			db.execSQL("CREATE TABLE slide (_id INTEGER PRIMARY KEY AUTOINCREMENT, slideId TEXT NOT NULL,backgroundColor TEXT NOT NULL,cachedThumbnailName TEXT NOT NULL,height INTEGER,slideOrder INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_slideDBId ON slide (_id);");

			db.execSQL("CREATE TABLE slideBlocks (slideId INTEGER NOT NULL, blockId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_sbSlideId ON slideBlocks (slideId);");
            db.execSQL("CREATE INDEX idx_sbBlockId ON slideBlocks (blockId);");

            // y is the column that step 6 of onUpgrade shifts, and flags is the one step 5 adds
            // for older databases.
            db.execSQL("CREATE TABLE block (_id INTEGER PRIMARY KEY AUTOINCREMENT, blockId TEXT NOT NULL,hang INTEGER DEFAULT 0,hangOffset INTEGER,height INTEGER,width INTEGER,blockOrder INTEGER NOT NULL,blockType INTEGER DEFAULT 0,snap TEXT NOT NULL,bStyle INTEGER DEFAULT 0,y INTEGER DEFAULT 0,flags INTEGER DEFAULT 0);");
            db.execSQL("CREATE INDEX idx_blockDBId ON block (_id);");

			// Unlike the other link tables, each row here also stores an order and a content type
			// alongside the pair of ids.
			db.execSQL("CREATE TABLE blockBlockContent (blockId INTEGER NOT NULL, blockContentId INTEGER NOT NULL, blockOrder INTEGER NOT NULL, blockContentType INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_bbBlockId ON blockBlockContent (blockId);");
            db.execSQL("CREATE INDEX idx_bbBlockContentId ON blockBlockContent (blockContentId);");

			db.execSQL("CREATE TABLE blockClickableAreas (blockId INTEGER NOT NULL, clickableAreaId INTEGER NOT NULL);");
            db.execSQL("CREATE INDEX idx_bcBlockId ON blockClickableAreas (blockId);");
            db.execSQL("CREATE INDEX idx_bcClickableAreaId ON blockClickableAreas (clickableAreaId);");

			db.execSQL("CREATE TABLE bStyle (_id INTEGER PRIMARY KEY AUTOINCREMENT, backgroundColor TEXT,backgroundImage TEXT,marginBottom INTEGER,marginLeft INTEGER,marginRight INTEGER,marginTop INTEGER,paddingBottom INTEGER,paddingLeft INTEGER,paddingRight INTEGER,paddingTop INTEGER,pinningEdge TEXT,pinTo TEXT,vPinningEdge TEXT,vPinTo TEXT);");
            db.execSQL("CREATE INDEX idx_bStyleDBId ON bStyle (_id);");


			db.execSQL("CREATE TABLE clickableArea (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,height INTEGER,width INTEGER,x INTEGER,y INTEGER,urlType INTEGER DEFAULT 0,allowExternalBrowser INTEGER DEFAULT 0);");
            db.execSQL("CREATE INDEX idx_clickableAreaDBId ON clickableArea (_id);");

			db.execSQL("CREATE TABLE image (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,animationCount INTEGER DEFAULT 0,type INTEGER DEFAULT 0,hasType INTEGER DEFAULT 0,height INTEGER,width INTEGER,scaleFactor DOUBLE DEFAULT 1.0,isSliced INTEGER DEFAULT 0,x INTEGER,y INTEGER);");
            db.execSQL("CREATE INDEX idx_imageDBId ON image (_id);");

			db.execSQL("CREATE TABLE html (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,resizeOnRotate INTEGER DEFAULT 0,scalePagesToFit INTEGER DEFAULT 0,bottomMargin INTEGER,leftMargin INTEGER,rightMargin INTEGER,topMargin INTEGER,transparencyFlag INTEGER DEFAULT 0);");
            db.execSQL("CREATE INDEX idx_htmlDBId ON html (_id);");

			db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT,path TEXT,previewPath TEXT,autoStart INTEGER DEFAULT 0,type INTEGER DEFAULT 0,hasType INTEGER DEFAULT 0,hideMediaAtEnd INTEGER DEFAULT 0,mediaHeight INTEGER,mediaWidth INTEGER,x INTEGER,y INTEGER);");
            db.execSQL("CREATE INDEX idx_mediaDBId ON media (_id);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	* Called when the stored database version is older, to do table alters
	*/

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.log("DB", "Update DB");
		try {
			// start at the version upgrade path that is one past the old version
			// loop through until we reach the latest version
			for (int upgradePath = oldVersion + 1; upgradePath <= newVersion; upgradePath++) {
				// Each pass of the loop runs exactly one step, so a database at version 6 opened
				// with target 9 executes cases 7, 8 and 9 in that order. Each ALTER therefore
				// applies to the schema left by the step before it.
				switch (upgradePath) {
				case 2:
					// Upgrade path to version 2
					// Add column to html table
                    Logger.log("DB", "Upgrade path executed for: " + (upgradePath - 1) + "->" + (upgradePath));

                    db.execSQL("ALTER TABLE html ADD COLUMN transparencyFlag INTEGER DEFAULT 0;");
					
					break;
				case 3:
					// Upgrade path to version 3
                    // Reset stored credentials and the initial run flag
                    SharedPreferences prefs = context.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Marks the next launch as an initial run again. On Android, putString with
                    // null removes the key, so later reads of the username and password fall back
                    // to their defaults.
                    editor.putBoolean("initial_run", true);
                    editor.putString("last_password", null);
                    editor.putString("last_username", null);
                    // apply() commits to memory at once and writes to disk in the background, so
                    // the upgrade does not wait on the file.
                    editor.apply();

					// Add columns to issue table
                    Logger.log("DB", "Upgrade path executed for: " + (upgradePath - 1) + "->" + (upgradePath));
                    // The five columns have no default, so issue rows that existed before this
                    // step read null for all of them.
                    db.execSQL("ALTER TABLE issue ADD COLUMN title TEXT;");
                    db.execSQL("ALTER TABLE issue ADD COLUMN description TEXT;");
                    db.execSQL("ALTER TABLE issue ADD COLUMN slug TEXT;");
                    db.execSQL("ALTER TABLE issue ADD COLUMN baseAssetsUrl TEXT;");
                    db.execSQL("ALTER TABLE issue ADD COLUMN releasedAt TEXT;");


					break;
				case 4:
					// Upgrade path to version 4
					// Add column to tower table
                    Logger.log("DB", "Upgrade path executed for: " + (upgradePath - 1) + "->" + (upgradePath));
                    // The default of 1 also fills existing tower rows, matching the default that
                    // onCreate declares.
                    db.execSQL("ALTER TABLE tower ADD COLUMN doubleTap INTEGER DEFAULT 1;");

					break;
                case 5:
                    // Upgrade path to version 5
                    Logger.log("DB", "Upgrade path executed for: " + (upgradePath - 1) + "->" + (upgradePath));
                    db.execSQL("ALTER TABLE block ADD COLUMN flags INTEGER DEFAULT 0;");

                    break;
                case 6:
                    // Upgrade path to version 6
                    // Move tower and slide blocks down by 128
                    Logger.log("DB", "Upgrade path executed for: " + (upgradePath - 1) + "->" + (upgradePath));

                    // Each statement adds 128 to y for the blocks linked from one table, so y=10
                    // becomes 138. A block listed in both towerBlocks and slideBlocks is hit by
                    // both statements and ends at 266.
                    db.execSQL("UPDATE block SET y=y+128 WHERE _id IN (select blockId from towerBlocks);");
                    db.execSQL("UPDATE block SET y=y+128 WHERE _id IN (select blockId from slideBlocks);");
                    break;

				case 7:
					// Upgrade path to version 7
                    // add "longPressOnly" column to issue and "towerAndDeck" column to vertical
                    Logger.log("DB", "Upgrade path executed for: " + (upgradePath - 1) + "->" + (upgradePath));
                    // Existing issues and verticals read 0 for the new flags, the same default
                    // onCreate uses.
                    db.execSQL("ALTER TABLE issue ADD COLUMN longPressOnly INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE vertical ADD COLUMN towerAndDeck INTEGER DEFAULT 0;");

                    break;

                case 8:
                    // Upgrade path to version 8
                    // add "device" column to issue
                    Logger.log("DB", "Upgrade path executed for: " + (upgradePath - 1) + "->" + (upgradePath));
                    // No default is given, so issue rows from before this step hold null in
                    // device.
                    db.execSQL("ALTER TABLE issue ADD COLUMN device TEXT;");
                    break;
                case 9:
                    Logger.log("DB", "Upgrade path executed for: " + (upgradePath - 1) + "->" + (upgradePath));
                    // Existing issue and image rows read 1.0 for scaleFactor, and image rows read
                    // 0 for isSliced.
                    db.execSQL("ALTER TABLE issue ADD COLUMN scaleFactor DOUBLE DEFAULT 1.0;");
                    db.execSQL("ALTER TABLE image ADD COLUMN scaleFactor DOUBLE DEFAULT 1.0;");
                    db.execSQL("ALTER TABLE image ADD COLUMN isSliced INTEGER DEFAULT 0;");
                    break;
				// A step number with no case is only logged with the full range, and the loop goes
				// on to the next step.
				default:
					// unknown step, only logged
                    Logger.log("DB", "Unknown upgrade path start: " + oldVersion + " path end: " + newVersion + " step:" + upgradePath);
					break;
				} // switch upgradePath
			} // for upgradePath

		} catch (Exception e) {
			e.printStackTrace();
			
		}
	} // onUpgrade
	
}
