package com.ixvelia.alvavex;

public final class DrawableResourceIds
{
    /**
     * Hard-coded app resource id; it must equal the id generated for this drawable.
     */
    public static final int DRAWABLE_ID = 0x7f080000;
}
