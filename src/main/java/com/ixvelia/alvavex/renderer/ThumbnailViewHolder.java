package com.ixvelia.alvavex.renderer;

import android.widget.ImageView;

/**
 * Reusable view holder that displays a thumbnail image.
 */
final class ThumbnailViewHolder {
    /**
     * Stored as the row's tag so recycled rows skip findViewById.
     */
    protected ImageView image;
    final ThumbnailAdapter adapter;

    ThumbnailViewHolder(ThumbnailAdapter adapter) {
       super();
       this.adapter = adapter;
    }
}
