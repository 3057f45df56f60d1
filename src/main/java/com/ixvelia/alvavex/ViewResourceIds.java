package com.ixvelia.alvavex;

public final class ViewResourceIds
{
    /**
     * Hard-coded app resource id; it must equal the id generated for this view.
     */
    public static final int VIEW_ID = 0x7f090004;
}
