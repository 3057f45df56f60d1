package com.ixvelia.alvavex.renderer;

import android.content.Context;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvelia.alvavex.Config;
import com.ixvelia.alvavex.DimenResourceIds;
import com.ixvelia.alvavex.model.IssueModel;

import java.util.ArrayList;

/**
 * Gallery of vertical thumbnails that keeps a seek bar and a position label in step with its
 * selection.
 */
public class ScrubberView extends Gallery {
    private final String logTag = "ScrubberView";
    /**
     * Milliseconds to wait after a thumbnail click before the reader jumps to that vertical.
     */
    final int delay = getResources().getInteger(Config.SCRUBBER_SEEK_TASK_DELAY);
    private final boolean snapping = false;

    final private Context context;
    private final Camera camera = new Camera();
    private int centerX;
    private final int duration = getResources().getInteger(Config.SCRUBBER_ANIMATION_DURATION);
    private final int spacing = getResources().getInteger(Config.SCRUBBER_SPACING);
    SeekBar seekBar;
    TextView positionLabel;
    ThumbnailAdapter adapter;

    public ScrubberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initialize();
    }

    public ScrubberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initialize();
    }

    public ScrubberView(Context context) {
        super(context);
        this.context = context;
        this.initialize();
    }

    private void initialize() {
        Log.d(logTag, "initialize()");
        // Without this, Gallery never calls getChildStaticTransformation for its children.
        this.setStaticTransformationsEnabled(true);

        // Apply alpha to unselected items
        TypedValue typedvalueattr = new TypedValue();
        // The resource must hold a float value; resolveRefs true follows references to reach it.
        getResources().getValue(DimenResourceIds.SCRUBBER_UNSELECTED_ALPHA, typedvalueattr, true);
        this.setUnselectedAlpha(typedvalueattr.getFloat());

        // Keep the seek bar and position label in sync with the gallery.
        this.setOnItemClickListener(new ScrubberItemClickListener(this));
        this.setOnItemSelectedListener(new ScrubberItemSelectedListener(this));
        // Selection callbacks also fire mid-fling, so the seek bar and label follow the motion.
        this.setCallbackDuringFling(true);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is passed on only when the bounds changed; a requestLayout with unchanged bounds
        // leaves the children where they are.
        if (changed) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Set's the seek bar which controls the gallery.
     *
     * @param seekbar The seek bar which controls the gallery.
     */
    public final void setSeekBar(SeekBar seekbar) {
        this.seekBar = seekbar;
    }

    /**
     * Set the position label that shows what page is currently chosen.
     *
     * @param positionLabel The position label text view.
     */
    public final void setPositionLabel(TextView positionLabel) {
        this.positionLabel = positionLabel;
    }

    /**
     * When a issue is selected all the vertical's cover images are loaded into a adapter and the
     * adapter and the seekbar is prepared.
     *
     * @param issue    The current issue which is selected
     * @param bitmaps  The loaded cover images.
     */
    public final void populateWithIssue(IssueModel issue, ArrayList bitmaps) {
        Log.d(logTag, "populateWithIssue");
        this.adapter = new ThumbnailAdapter(context, bitmaps, this);

        // Hide the seek bar when the issue has only one vertical.
        this.setAdapter(adapter);
        // The seek bar must be set before this call. It is made visible first so that reuse after
        // a one-vertical issue shows it again.
        this.seekBar.setVisibility(View.VISIBLE);

        if (issue.getVerticals().size() == 1) {
            this.seekBar.setVisibility(View.INVISIBLE);
        }

        // Sets the item count and notifies; until then the adapter reports zero items.
        this.adapter.setIssue(issue);
    }

    /**
     * Select a page on the seekbar.
     *
     * @param index The page index
     */
    public final void selectPage(int index) {

        // Before populateWithIssue there is no adapter to select from.
        if (adapter == null) {
            return;
        }

        // Indexes past the last thumbnail are ignored; the selection animates.
        if (index < adapter.getCount()) {
            setSelection(index, true);
        }
    }


    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        return super.getChildStaticTransformation(child, t);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Horizontal centre of the content area, e.g. width 800 with padding 20 left and 40 right
        // gives (800 - 60) / 2 + 20 = 390.
        centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
