/*
 * Drives one tracking session over DatabaseHelper. open() stores the session row through a task,
 * and the OPENED event then sets the open flag. While the flag is set, tags insert screens and
 * events rows under sessionId and flush() stamps rows as flushed. close() sends CLOSED and then
 * closes the database. The open flag is the only gate; this class never resets sessionId once it
 * is set.
 */
package com.ixvelia.sessions;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps one session in the local database. Everything runs on the caller's thread, and nothing
 * leaves the device. Screens and events are stored only while the session is open, that is
 * after OPENED and before CLOSED; at other times they are dropped.
 */
final class SessionHandler
{
    private static final String TAG = "Sessions";

    final DatabaseHelper databaseHelper;

    /**
     * Set by SessionInsertTask; -1 until a session row is stored.
     */
    long sessionId = -1L;

    private final String appKey;

    /**
     * Only onEvent changes it; it is true between OPENED and CLOSED.
     */
    private boolean open;

    SessionHandler(Context context, String key)
    {
        databaseHelper = new DatabaseHelper(context);
        appKey = key;
    }

    /**
     * Stores a new session row. Does nothing once a session has been stored.
     */
    final void open()
    {
        // Prevents a second session row; even after close(), calling open() again does nothing.
        if (sessionId != -1L)
        {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_key", appKey);
        values.put("opened_at", System.currentTimeMillis());
        run(new SessionInsertTask(this, values));
    }

    /**
     * Stands in for an upload. Sessions other than this one that were never closed (their run
     * ended without a close) get closed_at set to now; then every screen and event row, and every
     * closed session row, that has no flushed_at gets it set to now. Does nothing unless the
     * session is open.
     */
    final void flush()
    {
        if (!open)
        {
            return;
        }
        // All four updates use this one timestamp, so every row stamped in this flush shares the
        // same flushed_at.
        Long now = Long.valueOf(System.currentTimeMillis());
        // Makes the four updates all-or-nothing: if one throws, setTransactionSuccessful is
        // skipped and endTransaction rolls them all back.
        databaseHelper.database.beginTransaction();
        try
        {
            // Must run first, because it gives stale sessions a closed_at so the next update
            // flushes them in the same pass; the current session is excluded, so its own row stays
            // unflushed until it closes.
            databaseHelper.database.execSQL("UPDATE sessions SET closed_at = ? WHERE closed_at IS NULL AND _id <> ?", new Object[] { now, Long.valueOf(sessionId) });
            databaseHelper.database.execSQL("UPDATE sessions SET flushed_at = ? WHERE flushed_at IS NULL AND closed_at IS NOT NULL", new Object[] { now });
            databaseHelper.database.execSQL("UPDATE screens SET flushed_at = ? WHERE flushed_at IS NULL", new Object[] { now });
            databaseHelper.database.execSQL("UPDATE events SET flushed_at = ? WHERE flushed_at IS NULL", new Object[] { now });
            databaseHelper.database.setTransactionSuccessful();
        }
        finally
        {
            databaseHelper.database.endTransaction();
        }
    }

    /**
     * OPENED opens the session. CLOSED sets the session's closed_at and ends it, so later tags
     * are dropped. The data is only logged and may be null.
     */
    final void onEvent(SessionEvent event, Object data)
    {
        Log.d(TAG, "session " + sessionId + " " + event + (data != null ? " " + data : ""));
        switch (event)
        {
        case OPENED:
            open = true;
            break;
        case CLOSED:
            // Cleared before the update, so if execSQL throws, the session still counts as ended
            // and later tags are dropped.
            open = false;
            databaseHelper.database.execSQL("UPDATE sessions SET closed_at = ? WHERE _id = ?", new Object[] { Long.valueOf(System.currentTimeMillis()), Long.valueOf(sessionId) });
            break;
        default:
        }
    }

    /**
     * Ends the session if it is open, then closes the database.
     */
    final void close()
    {
        // CLOSED is sent before the close task, because its update needs the database handle to
        // still be open.
        if (open)
        {
            // A failed update is only logged, so the database is still closed below.
            try
            {
                onEvent(SessionEvent.CLOSED, null);
            }
            catch (RuntimeException exception)
            {
                Log.w(TAG, "session close failed", exception);
            }
        }
        run(new SessionCloseTask(databaseHelper));
    }

    final void tagScreen(String name)
    {
        if (!open)
        {
            return;
        }
        ContentValues values = new ContentValues();
        // Links each tag to the row that open() stored.
        values.put("session_id", sessionId);
        values.put("name", name);
        values.put("tagged_at", System.currentTimeMillis());
        databaseHelper.insert("screens", values);
    }

    /**
     * The attributes are stored as one JSON object, or null when there are none.
     */
    final void tagEvent(String name, Map<String, String> attributes)
    {
        if (!open)
        {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("name", name);
        // For example, a map with key a and value 1 is stored as {"a":"1"}.
        values.put("attributes", attributes != null ? new JSONObject(attributes).toString() : null);
        values.put("tagged_at", System.currentTimeMillis());
        databaseHelper.insert("events", values);
    }

    /**
     * Runs a task now. A failure is logged and not rethrown, so tracking never stops the app.
     */
    final void run(Runnable task)
    {
        try
        {
            task.run();
        }
        catch (RuntimeException exception)
        {
            // Only RuntimeException is caught; the warning includes the stack trace.
            Log.w(TAG, "session task failed", exception);
        }
    }
}
