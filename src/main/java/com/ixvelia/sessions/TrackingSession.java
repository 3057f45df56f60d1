/*
 * Public entry point that wraps a SessionHandler and forwards each call to it. Tags are stored
 * only between a successful open() and close().
 */
package com.ixvelia.sessions;

import android.app.Activity;

import java.util.Map;

/**
 * A tracking session kept in a local SQLite database ("sessions.sqlite"); nothing is sent
 * anywhere. Call open(), then tag screens and events, flush() to flush and close() to close.
 */
public final class TrackingSession
{
    private final SessionHandler handler;

    public TrackingSession(Activity activity, String key)
    {
        // Keeps the application context instead of the activity, so the handler does not hold on
        // to the activity.
        handler = new SessionHandler(activity.getApplicationContext(), key);
    }

    /**
     * Opens the session.
     */
    public final void open()
    {
        handler.open();
    }

    /**
     * Flushes: marks what is stored as handed over (see SessionHandler.flush()).
     */
    public final void flush()
    {
        // Runs through run(), so a RuntimeException from the flush is logged instead of reaching
        // the caller.
        handler.run(new SessionFlushTask(handler));
    }

    /**
     * Closes the session and its database. Tags after this are dropped.
     */
    public final void close()
    {
        handler.close();
    }

    /**
     * Tags a screen.
     */
    public final void tagScreen(String screenName)
    {
        handler.tagScreen(screenName);
    }

    /**
     * Tags an event with its attributes, which may be null.
     */
    public final void tagEvent(String eventName, Map<String, String> attributes)
    {
        handler.tagEvent(eventName, attributes);
    }
}
