package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvelia.alvavex.DimenIds;
import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.imageloader.BitmapCallback;
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.model.Slide;
import com.ixvelia.alvavex.model.Vertical;

import java.util.ArrayList;

/**
 * This view adapter shows a thumbnail image for each Vertical of an issue.
 */
public final class ThumbnailAdapter extends BaseAdapter implements BitmapCallback {

    /**
     * Static, so each new adapter replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater = null;
    private IssueModel issue;
    /**
     * Stays 0 until setIssue, so the gallery shows no items before then.
     */
    private int count;
    private final Context context;
    private final ScrubberView scrubber;
    private final ArrayList bitmaps;

    /**
     * This view adapter shows a thumbnail image for each Vertical of an issue.
     *
     * @param context The context which the adapter is created in.
     */
    public ThumbnailAdapter(Context context, ArrayList bitmaps, ScrubberView scrubber) {
        this.context = context;
        this.scrubber = scrubber;
        inflater = LayoutInflater.from(this.context);
        this.bitmaps = bitmaps;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // Negative positions give null.
        return position < 0 || position > count ? null : issue.getVerticals().elementAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Vertical vertical = (Vertical) getItem(position);

        View view;
        ThumbnailViewHolder holder;

        // New rows store their holder as the tag; recycled rows reuse it.
        if (convertView == null) {
            view = inflater.inflate(LayoutIds.SCRUBBER_THUMBNAIL, null);
            holder = new ThumbnailViewHolder(this);
            holder.image = (ImageView) view.findViewById(ViewIds.THUMBNAIL_IMAGE);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ThumbnailViewHolder) view.getTag();
        }

        // The first slide of the vertical's deck decides the thumbnail's proportions.
        Slide slide = (Slide) vertical.getDeck().getSlides().elementAt(0);

        // bitmaps is indexed like the verticals; a null list or an out-of-range position leaves
        // the image untouched.
        if (this.bitmaps != null && !bitmaps.isEmpty() && position < bitmaps.size() && position >= 0) {
            Bitmap bitmap = (Bitmap) bitmaps.get(position);
            holder.image.setImageBitmap(bitmap);
        }

        // Set size spacing of image.
        Resources resources = this.context.getResources();

        ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();

        // Layout mode 1 uses width by height, and any other mode swaps the two. The params are
        // changed in place.
        if (slide.getLayoutMode() == 1) {
            layoutParams.width = (int) resources.getDimension(DimenIds.THUMBNAIL_WIDTH);
            layoutParams.height = (int) resources.getDimension(DimenIds.THUMBNAIL_HEIGHT);
        } else {
            layoutParams.width = (int) resources.getDimension(DimenIds.THUMBNAIL_HEIGHT);
            layoutParams.height = (int) resources.getDimension(DimenIds.THUMBNAIL_WIDTH);
        }


        return view;
    }

    /**
     * Set's the issue for the adapter. After the issue is set the adapter is notified.
     *
     * @param issue The issue with verticals to show the thumbnail for.
     */
    public final void setIssue(IssueModel issue) {
        this.issue = issue;
        // The count is taken once here, so later changes to the verticals need another setIssue.
        count = this.issue.getVerticals().size();
        notifyDataSetChanged();
    }

    @Override
    public final void onBitmapLoaded(String url, Bitmap bitmap, int index) {
        if (url == null) {
            return;
        }
        // Thumbnails are found by a tag equal to their url; no match drops the callback.
        ImageView thumb = (ImageView) scrubber.findViewWithTag(url);

        if (thumb != null) {
            // If the image is successfully loaded then apply bitmap to holder with empty background.
            if (index == 0 && bitmap != null) {
                thumb.setBackgroundColor(Color.TRANSPARENT);
                thumb.setImageBitmap(bitmap);
                // Fade in the loaded image
                thumb.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            } else {
                thumb.setBackgroundColor(Color.WHITE);
            }
        }

    }
}
