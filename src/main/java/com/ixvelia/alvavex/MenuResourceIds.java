package com.ixvelia.alvavex;

public final class MenuResourceIds
{
    /**
     * Inflated by AlvaVexBrand.onCreateOptionsMenu; it must equal the generated menu resource id.
     */
    public static final int MENU_ID = 0x7f0c0000;
}
