/*
 * Runnable that calls flush on the captured SessionHandler each time it runs.
 */
package com.ixvelia.sessions;

final class SessionFlushTask
    implements Runnable
{
    final SessionHandler session;

    SessionFlushTask(SessionHandler handler)
    {
        session = handler;
    }

    @Override
    public final void run()
    {
        session.flush();
    }
}
