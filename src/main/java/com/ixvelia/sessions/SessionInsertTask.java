/*
 * Runnable that inserts the captured values as a row in the "sessions" table and stores the
 * returned id on the SessionHandler. The handler then receives an OPENED event.
 */
package com.ixvelia.sessions;

import android.content.ContentValues;

final class SessionInsertTask implements Runnable
{
    final SessionHandler session;

    final ContentValues values;

    SessionInsertTask(SessionHandler handler, ContentValues contentValues)
    {
        session = handler;
        values = contentValues;
    }

    @Override
    public final void run()
    {
        session.sessionId = session.databaseHelper.insert("sessions", values);
        // An id of -1 means the insert failed. Throwing here keeps OPENED from firing for a
        // session that has no row.
        if (session.sessionId == -1L)
        {
            throw new RuntimeException("session insert failed");
        } else
        {
            session.onEvent(SessionEvent.OPENED, null);
            return;
        }
    }
}
