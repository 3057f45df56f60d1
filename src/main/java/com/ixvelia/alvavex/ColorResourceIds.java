/*
 * Holds one colour resource id as a compile-time constant.
 */
package com.ixvelia.alvavex;

public final class ColorResourceIds
{
    /**
     * Hard-coded app resource id; it must equal the id generated for this colour.
     */
    public static final int PLAYLIST_HIGHLIGHT = 0x7f090004;
}
