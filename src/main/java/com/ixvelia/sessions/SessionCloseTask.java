/*
 * Runnable that, when run, passes the helper's database to the static DatabaseHelper.close method.
 */
package com.ixvelia.sessions;

final class SessionCloseTask
    implements Runnable
{
    final DatabaseHelper databaseHelper;

    SessionCloseTask(DatabaseHelper helper)
    {
        databaseHelper = helper;
    }

    @Override
    public final void run()
    {
        DatabaseHelper.close(databaseHelper.database);
    }
}
