/*
 * Base type for the items placed inside a Block. It keeps the item's order and a back-reference to
 * its block; Block.addBlockContent sets both, and Block.load sets the order. getPlacement finds
 * the Vertical through the block's tower, or else through the owner of the slide's deck, and
 * returns null when the block has neither.
 */
package com.ixvelia.alvavex.model;

import android.content.Context;
import android.graphics.Point;

import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.LayoutHandler;

public abstract class BlockContent implements Persistable, LayoutHandler {
    private int order;
    protected Block block;

    public BlockContent() {

    }

    public final int getOrder() {
        return this.order;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final void setBlock(Block block) {
        this.block = block;
    }

    /**
     * The block must be set before this is called, because it is dereferenced directly. When both
     * a tower and a slide exist, the tower wins.
     */
    public final Vertical getPlacement() {
        boolean hasTower = this.block.getTower() != null;
        if (hasTower) {
            return this.block.getTower().getVertical();
        } else {
            if (hasSlide()) {
                return this.block.getSlide().getDeck().getOwner();
            }
        }
        return null;
    }

    public final boolean hasSlide() {
        return this.block.getSlide() != null;
    }

    public abstract boolean isHidden();

    public abstract int getContentType();

    public abstract void positionView(Context context, ElMorroAbsoluteLayout layout,
            Point anchorOffset);

    public abstract void hideThumbnail(ElMorroAbsoluteLayout layout);
}
