package com.ixvelia.alvavex.model;

import android.content.Context;

import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;

/**
 * Delayed thumbnail step. It hides the first block's thumbnail in the first child container, but
 * only if the layout still exists and the slide has blocks.
 */
final class SlideThumbnailTask implements Runnable {
    final ElMorroAbsoluteLayout layout;
    final Context context;
    final Slide slide;

    SlideThumbnailTask(Slide slide, ElMorroAbsoluteLayout layout, Context context) {
        this.slide = slide;
        this.layout = layout;
        this.context = context;
    }

    @Override
    public final void run() {
        if (this.layout != null && this.slide.blocks != null && this.slide.blocks.size() != 0 && this.slide.blocks.size() > 0) {
            Block block = (Block) this.slide.blocks.elementAt(0);
            ElMorroAbsoluteLayout firstChild = (ElMorroAbsoluteLayout) this.layout.getChildAt(0);
            block.hideThumbnail(firstChild);
        }
    }
}
