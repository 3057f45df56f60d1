package com.ixvelia.alvavex;

public final class DimenResourceIds
{
    /**
     * Hard-coded app resource id; it must equal the id generated for this dimension.
     */
    public static final int DIMEN_ID = 0x7f070003;
}
