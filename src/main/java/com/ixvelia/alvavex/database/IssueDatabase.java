/*
 * Keeps one process-wide handle on the app's SQLite database and reads and writes rows of its
 * issue table. getInstance creates the object lazily, and open builds a DatabaseHelper and keeps
 * its writable database. Every query method reads that shared database field, so open must run
 * first. Lookups scan the whole issue table in Java instead of filtering in SQL, and they compare
 * GUIDs by package-style prefix rules.
 */
package com.ixvelia.alvavex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvelia.alvavex.model.IssueDescription;
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.util.PackageNames;

import java.util.HashMap;

public final class IssueDatabase
{
	private static IssueDatabase instance = null;

	private Context context;
	private DatabaseHelper helper = null;
	private SQLiteDatabase database = null;

	public static IssueDatabase getInstance()
	{
		if ( IssueDatabase.instance == null )
		{
			IssueDatabase.instance = new IssueDatabase();
		}

		return IssueDatabase.instance;
	}

	/**
	 * Calling open again replaces the helper and the database without closing the previous ones.
	 */
	public final void open( final Context context )
	{
		this.context = context;

		this.helper = new DatabaseHelper( this.context );
		this.database = this.helper.getWritableDatabase();
	}

	/**
	 * Closes the helper only; the database field keeps its reference, and nothing happens if open
	 * was never called.
	 */
	public final void close()
	{
		if ( null != this.helper ) this.helper.close();
	}

	public final SQLiteDatabase getDatabase()
	{
		return this.database;
	}

	/**
	 * Returns the issue whose stored GUID shares a parent package with guid, or null. Both sides
	 * are trimmed first, and the first matching row in cursor order wins. The matched row is
	 * loaded into an IssueModel, which is dropped if load leaves its id at zero or below.
	 */
	public final IssueModel getIssue(final String guid)
	{
		int id = -1;
		String publicationGuid = guid.trim();

		Cursor cursor = this.database.rawQuery("SELECT _id, issueGUID FROM issue", null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					while (!cursor.isAfterLast())
					{
						String issueGuid = cursor.getString(cursor.getColumnIndex("issueGUID"));
						issueGuid = issueGuid.trim();

						if (PackageNames.isSameParentPackage(publicationGuid, issueGuid ))
						{
							id = cursor.getInt(cursor.getColumnIndex("_id"));
							break;
						}

						cursor.moveToNext();
					}
				}
			}
			finally
			{
				cursor.close();
			}
		}

		IssueModel issue = null;
		if (id != -1)
		{
			issue = new IssueModel();
			issue.load( this.database, this.context, id );
			if (issue.getId() <= 0)
				issue = null;
		}

		return issue;
	}

	/**
	 * True if guid starts with any stored GUID cut at its last dot: stored "com.x.mag.i1" becomes
	 * "com.x.mag", so "com.x.mag.i9" matches. Each stored GUID must contain a dot, because
	 * otherwise lastIndexOf returns -1 and substring throws.
	 */
	public final boolean matchesIssueGuid( final String guid )
	{
		boolean found = false;
		Cursor cursor = this.database.rawQuery("SELECT issueGUID FROM issue", null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					while (!cursor.isAfterLast())
					{
						String issueGuid = cursor.getString(cursor.getColumnIndex("issueGUID"));
						issueGuid = issueGuid.substring( 0, issueGuid.lastIndexOf( "." ) );
						if ( guid.startsWith( issueGuid ) )
						{
							found = true;
							break;
						}
						cursor.moveToNext();
					}
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return found;
	}

	/**
	 * Writes only the non-null fields to rows with this GUID, so a null argument leaves its column
	 * unchanged. Returns false for a null or empty GUID or when no row matched.
	 */
	public final boolean updateIssue(
			final String issueGuid,
			final String title,
			final String description,
			final String slug,
			final String baseAssetsUrl,
			final String releasedAt )
	{
		if (issueGuid == null || issueGuid.length() == 0)
			return false;

		ContentValues updateValues = new ContentValues();

		if (title != null)
			updateValues.put("title", title);
		if (description != null)
			updateValues.put("description", description);
		if (slug != null)
			updateValues.put("slug", slug);
		if (baseAssetsUrl != null)
			updateValues.put("baseAssetsUrl", baseAssetsUrl);
		if (releasedAt != null)
			updateValues.put("releasedAt", releasedAt);

		String whereClause = "issueGUID=?";
		String[] whereArgs = { issueGuid };

		int affectedRows = this.database.update("issue", updateValues, whereClause, whereArgs);

		if (affectedRows <= 0)
			return false;

		return true;
	}

	/**
	 * Builds one IssueDescription per row, keyed by issueGUID; if two rows share a GUID, the later
	 * one in cursor order replaces the earlier.
	 */
	public final HashMap<String, IssueDescription> getAllIssues()
	{
		HashMap<String, IssueDescription> issueModels = new HashMap<String, IssueDescription>();

		Cursor cursor = this.database.rawQuery("SELECT * FROM issue", null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					while (!cursor.isAfterLast())
					{
						IssueDescription issueModel = new IssueDescription();

						// These five columns are set only when they are not SQL NULL, so the
						// description keeps its defaults for them; the columns read further down
						// are copied exactly as the cursor returns them.
						int index = cursor.getColumnIndex("title");
						if (!cursor.isNull(index))
							issueModel.setTitle(cursor.getString(index));

						index = cursor.getColumnIndex("description");
						if (!cursor.isNull(index))
							issueModel.setDescription(cursor.getString(index));

						index = cursor.getColumnIndex("slug");
						if (!cursor.isNull(index))
							issueModel.setSlug(cursor.getString(index));

						index = cursor.getColumnIndex("baseAssetsUrl");
						if (!cursor.isNull(index))
							issueModel.setBaseAssetsUrl(cursor.getString(index));

						index = cursor.getColumnIndex("releasedAt");
						if (!cursor.isNull(index))
							issueModel.setReleasedAt(cursor.getString(index));

						String issueGuid = cursor.getString(cursor.getColumnIndex("issueGUID"));
						issueModel.setIssueGuid( issueGuid );
						issueModel.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
						issueModel.setDirectory(cursor.getString(cursor.getColumnIndex("directory")));
						issueModel.setIssueLongDescription(cursor.getString(cursor.getColumnIndex("issueLongDescription")));
						issueModel.setIssueShortDescription(cursor.getString(cursor.getColumnIndex("issueShortDescription")));
						issueModel.setMibVersion(cursor.getString(cursor.getColumnIndex("mibVersion")));

						issueModels.put( issueGuid, issueModel );
						cursor.moveToNext();
					}
				}
			}
			finally
			{
				cursor.close();
			}
		}

		return issueModels;
	}
}
