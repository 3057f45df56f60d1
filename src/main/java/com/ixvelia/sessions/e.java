package com.ixvelia.sessions;

import android.app.Activity;

import java.util.Map;

/**
 * A tracking session kept in a local SQLite database ("sessions.sqlite"); nothing is sent
 * anywhere. Call a() to open it, then tag screens and events, c() to flush and b() to close.
 */
public final class e
{
    private final SessionHandler handler;

    public e(Activity activity, String key)
    {
        handler = new SessionHandler(activity.getApplicationContext(), key);
    }

    /**
     * Opens the session.
     */
    public final void a()
    {
        handler.open();
    }

    /**
     * Flushes: marks what is stored as handed over (see SessionHandler.flush()).
     */
    public final void c()
    {
        handler.run(new SessionFlushTask(handler));
    }

    /**
     * Closes the session and its database. Tags after this are dropped.
     */
    public final void b()
    {
        handler.close();
    }

    /**
     * Tags a screen.
     */
    public final void a(String screenName)
    {
        handler.tagScreen(screenName);
    }

    /**
     * Tags an event with its attributes, which may be null.
     */
    public final void a(String eventName, Map<String, String> attributes)
    {
        handler.tagEvent(eventName, attributes);
    }
}
