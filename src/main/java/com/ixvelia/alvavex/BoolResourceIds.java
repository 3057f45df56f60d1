/*
 * Holds one bool resource id as a compile-time constant.
 */
package com.ixvelia.alvavex;

public final class BoolResourceIds
{
    /**
     * Hard-coded app resource id; it must equal the id generated for this bool.
     */
    public static final int LARGE_SCREEN = 0x7f070003;
}
