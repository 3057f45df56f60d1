/*
 * Animation resource ids as plain constants. Only FADE_IN is written out, so changing it shifts
 * the other three with it.
 */
package com.ixvelia.alvavex;

public final class AnimResourceIds
{
    /**
     * Consecutive anim ids, each the previous plus one: 0x7f040000 through 0x7f040003.
     */
    public static final int FADE_IN = 0x7f040000;
    public static final int FADE_OUT = FADE_IN + 1;
    public static final int HUD_FADE_OUT = FADE_OUT + 1;
    public static final int SLIDE_FADE_IN = HUD_FADE_OUT + 1;
}
