/*
 * Two lifecycle signals sent to SessionHandler.onEvent that turn tagging on or off.
 */
package com.ixvelia.sessions;

/**
 * What the handler is told about its session. OPENED comes once the session row is stored;
 * CLOSED comes when the session is ended.
 */
enum SessionEvent
{
    OPENED,
    CLOSED
}
