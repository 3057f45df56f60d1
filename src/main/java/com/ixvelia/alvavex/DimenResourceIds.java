/*
 * Holds a single public static integer constant that code reads by name.
 */
package com.ixvelia.alvavex;

public final class DimenResourceIds
{
    public static final int SCRUBBER_UNSELECTED_ALPHA = 0x7f080000;
}
