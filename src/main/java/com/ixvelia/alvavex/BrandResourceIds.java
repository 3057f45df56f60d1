package com.ixvelia.alvavex;

public final class BrandResourceIds
{
    /**
     * Consecutive attribute ids, each the previous plus one: 0x7f040000 through 0x7f040003.
     */
    public static final int ATTR_ONE = 0x7f040000;
    public static final int ATTR_TWO = ATTR_ONE + 1;
    public static final int ATTR_THREE = ATTR_TWO + 1;
    public static final int ATTR_FOUR = ATTR_THREE + 1;
    /** The fade-in animation, the same as ATTR_ONE. */
    public static final int FADE_IN = ATTR_ONE;
}
