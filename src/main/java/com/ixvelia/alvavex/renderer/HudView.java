/*
 * Shows a row of page-indicator dots for one vertical of an issue. setIssue must run first, after
 * the layout is inflated: it finds the dot container and loads the active and inactive bitmaps.
 * showPageIndicator rebuilds the dots for a vertical. highlightDot only swaps images on the dots
 * already there. show only restores visibility.
 */
package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvelia.alvavex.AnimResourceIds;
import com.ixvelia.alvavex.DrawableIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.model.Vertical;

public class HudView extends RelativeLayout {
    /**
     * Kept for creating the dot ImageViews and for loading the animation.
     */
    private Context context;
    private IssueModel issue;
    LinearLayout dotContainer;
    Bitmap inactiveDot, activeDot;
    Animation animation;

    public HudView(Context context) {
        super(context);
        this.context = context;
    }

    public HudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public final void setIssue(IssueModel issue) {
        // Returns null unless the page-indicator child has already been inflated into this layout;
        // the later methods then fail on dotContainer.
        dotContainer = (LinearLayout) findViewById(ViewIds.pageIndicator);
        inactiveDot = BitmapFactory.decodeResource(getResources(),
                DrawableIds.dotInactive);
        activeDot = BitmapFactory.decodeResource(getResources(),
                DrawableIds.dotActive);
        animation = AnimationUtils.loadAnimation(context,
                AnimResourceIds.HUD_FADE_OUT);
        this.issue = issue;
    }

    /**
     * Shows one dot per page of the vertical at the given index when it has
     * more than one page, highlighting the current page.
     *
     * @param index
     */
    public final void showPageIndicator(int index) {
        // Existing dots are cleared first, so repeated calls never stack. An index out of range
        // leaves the container empty and its visibility unchanged.
        dotContainer.removeAllViews();
        if (index < issue.getVerticals().size()) {
            Vertical vertical = (Vertical) issue.getVerticals().elementAt(index);

            VerticalViewController verticalViewController = ElMorroViewController.getInstance().getSlide(index);
            // Stays 0 when there is no controller for that slide, so the first dot is highlighted.
            int currentPage = 0;
            if (verticalViewController != null) {
                currentPage = verticalViewController.getCurrentPage();
            }

            // A vertical with no deck, or with one slide, gets no dots, but the HUD and its empty
            // container are still made visible.
            if (vertical.getDeck() != null
                    && vertical.getDeck().getSlides().size() > 1) {
                int pages = vertical.getDeck().getSlides().size();
                ImageView dot;
                // page indicator container
                for (int i = 0; i < pages; i++) {
                    dot = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Raw LayoutParams margins are in pixels, not density-independent units.
                    params.topMargin = 7;
                    params.bottomMargin = 7;
                    params.leftMargin = 15;
                    dot.setLayoutParams(params);
                    if (i == currentPage) {
                        dot.setImageBitmap(activeDot);
                    } else {
                        dot.setImageBitmap(inactiveDot);

                    }
                    dotContainer.addView(dot);
                }
            }

            setVisibility(View.VISIBLE);
            dotContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the page indicator visible.
     */
    public final void show() {
        // Guards against calls made before setIssue has found the container.
        if (dotContainer != null) {
            dotContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void highlightDot(int index) {
        // An index at or past the dot count leaves every dot inactive.
        dotContainer.setVisibility(View.INVISIBLE);
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            ImageView dot = (ImageView) dotContainer.getChildAt(i);
            if (i == index) {
                dot.setImageBitmap(activeDot);
            } else {
                dot.setImageBitmap(inactiveDot);

            }
        }
        dotContainer.setVisibility(View.VISIBLE);
    }
}
