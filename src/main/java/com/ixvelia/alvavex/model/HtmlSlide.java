/*
 * Block content that shows an HTML page in a WebView, with its settings stored in the html table.
 * detachLayout puts a blank placeholder of the block's size into the slide, attachLayout builds
 * and fades in a live WebView, and hideLayout empties the layout and destroys that WebView.
 * attachLayout also creates the gesture detector and sets the needsScroll flag that
 * HtmlTouchListener reads, and it wires HtmlWebViewClient for link handling, so those helpers
 * depend on it having run.
 */
package com.ixvelia.alvavex.model;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.ixvelia.alvavex.AnimResourceIds;
import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.File;

/**
 * Represents an HTML content block
 */
public final class HtmlSlide extends BlockContent implements Persistable {
    private long rowId;
    private String path;
    private boolean resizeOnRotate;
    /**
     * Only affects rendering when attachLayout runs: true turns on overview mode and wide
     * viewport.
     */
    private boolean scalePagesToFit;
    private int bottomMargin;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;

    public final void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public final void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public final void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public final void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setResizeOnRotate(boolean resizeOnRotate) {
        this.resizeOnRotate = resizeOnRotate;
    }

    public final void setScalePagesToFit(boolean scalePagesToFit) {
        this.scalePagesToFit = scalePagesToFit;
    }

    /**
     * Only the value 1 changes rendering, by making the WebView background transparent; the flag
     * is stored as an integer.
     */
    private int transparencyFlag = 0;
    public final void setTransparencyFlag(int transparencyFlag) {
        this.transparencyFlag = transparencyFlag;
    }

    /**
     * Created by attachLayout, then destroyed and cleared by hideLayout; HtmlTouchListener reads
     * it directly.
     */
    WebView webView;
    /**
     * Rebuilt on every attachLayout and consulted by HtmlTouchListener before a touch reaches the
     * WebView.
     */
    GestureDetector gestureDetector;

    @Override
    public final long getId() {
        return rowId;
    }

    /**
     * Stores all settings, booleans included, as a new html row; an exception prints a trace and
     * leaves the previous row id.
     */
    @Override
    public final long insert(SQLiteDatabase db) {
        try {
            // add entry to the html table
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("resizeOnRotate", resizeOnRotate);
            values.put("scalePagesToFit", scalePagesToFit);
            values.put("bottomMargin", bottomMargin);
            values.put("leftMargin", leftMargin);
            values.put("rightMargin", rightMargin);
            values.put("topMargin", topMargin);
            values.put("transparencyFlag", transparencyFlag);

            rowId = db.insert("html", null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    @Override
    public final int getContentType() { return 3; }

    /**
     * Fills the settings from the html row with the given id. Booleans are true for any stored
     * value above zero. With a closed database or no matching row, the fields and current id stay
     * unchanged.
     */
    public final long load(SQLiteDatabase db, int rowId) {
        // fetch record from html table
        if (db.isOpen()) {
            Cursor c = db.rawQuery("SELECT * FROM html WHERE _id=?", new String[]{Integer.toString(rowId)});
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        this.rowId = c.getInt(c.getColumnIndex("_id"));
                        path = c.getString(c.getColumnIndex("path"));
                        resizeOnRotate = c.getInt(c.getColumnIndex("resizeOnRotate")) > 0;
                        scalePagesToFit = c.getInt(c.getColumnIndex("scalePagesToFit")) > 0;
                        bottomMargin = c.getInt(c.getColumnIndex("bottomMargin"));
                        leftMargin = c.getInt(c.getColumnIndex("leftMargin"));
                        rightMargin = c.getInt(c.getColumnIndex("rightMargin"));
                        topMargin = c.getInt(c.getColumnIndex("topMargin"));
                        transparencyFlag = c.getInt(c.getColumnIndex("transparencyFlag"));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return this.rowId;
    }

    /**
     * Deletes the row with this id; the result is false only when the delete throws.
     */
    @Override
    public final boolean update(SQLiteDatabase db) {
        boolean successful = true;
        try {
            if (db.isOpen()) {
                db.delete(
                        "html", "_id" + " = ?", new String[] { new Long(rowId).toString() });
            }
        }
        catch (Exception e) {
            successful = false;
        }
        return successful;
    }

    @Override
    public final void hideThumbnail(ElMorroAbsoluteLayout container) {
    }

    @Override
    public final void attachLayoutFile(Context context, ElMorroAbsoluteLayout layout, boolean fadeIn, File layoutDefinition) {
    }

    @Override
    public final void attachLayout(Context context, ElMorroAbsoluteLayout layout) {
        // render a web view into the layout
        ElMorroViewController cntrl = ElMorroViewController.getInstance();
        // Nothing is created unless an issue is loaded and a path is set.
        if ((cntrl.getIssue() != null) && (path != null)) {
            // instantiate a WebView to render
            webView = new WebView(context);

            // assume it's a file path
            String filePath = path;

            // if it looks like a web URL, do it
            if (path.regionMatches(true, 0, "http", 0, 4)) {
                // A path whose first four characters are http, in any case, is loaded as given.
                // Any other path is taken as relative to the vertical's assets folder inside the
                // issue directory, so page.html becomes a file URL built from the issue directory,
                // verticals, the vertical id, assets and page.html, joined by the file separator.
                filePath = path;
            }
            // otherwise assume it's content in the issue package
            else {
                // generate a path to the asset
                filePath =
                        "file://" +
                                cntrl.getIssue().getDirectory() +
                                File.separator + "verticals" + File.separator + getPlacement().getVerticalId() +
                                File.separator + "assets" + File.separator +
                                path;
            }
            // load up the file requested
            webView.loadUrl(filePath);

            // tweak the settings
            WebSettings webSettings = webView.getSettings();
            // File access is needed because non-web paths resolve to file URLs in the issue
            // directory.
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);

            // enable use of web plugins by default
            webSettings.setPluginState(WebSettings.PluginState.ON);

            // enable DOM storage
            webSettings.setDomStorageEnabled(true);

            // enable the web database
            webSettings.setDatabaseEnabled(true);
            // Web database storage goes to the app's databases folder under /data/data, built from
            // the package name.
            String webDataBasePath =
                    "/data/data/"
                            + webView.getContext().getPackageName()
                            + "/databases/";
            webSettings.setDatabasePath(webDataBasePath);

            // This setting exists only from API 16, so it is applied only above
            // ICE_CREAM_SANDWICH_MR1, which is API 15.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            // use the default chrome client
            webView.setWebChromeClient(new WebChromeClient());

            // use default "just load normally" handler
            webView.setWebViewClient(new HtmlWebViewClient(this));

            if (scalePagesToFit) {
                // start zoomed out to show the whole page
                webSettings.setLoadWithOverviewMode(true);

                // fit the content to the screen width
                webSettings.setUseWideViewPort(true);
            }

            // take up the full space in the slide
            AbsoluteLayout.LayoutParams absoluteLayoutParams =
                    new AbsoluteLayout.LayoutParams(
                            block.getAdjustedWidth(),
                            block.getAdjustedHeight(),
                            0, 0);
            // The WebView fills the block's adjusted size from the layout's top-left corner.
            webView.setLayoutParams(absoluteLayoutParams);

            View slideLayout = cntrl.issueView;

            // needsScroll is true when either block dimension is below the issue view's shorter
            // side minus 50. For an 800 by 1280 view the limit is 750, so a 700 by 1000 block
            // qualifies because its width is under 750, while an 800 by 1000 block does not.
            int maxSlideDimension = Math.min(slideLayout.getHeight(), slideLayout.getWidth()) - 50;
            needsScroll = block.getAdjustedHeight() < maxSlideDimension ||
                    block.getAdjustedWidth() < maxSlideDimension;

            // use software rendering on API levels 11 to 15
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // setLayerType exists from API 11; the software layer is forced only up to API 15.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (transparencyFlag == 1) {
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setBackgroundDrawable(null);
                webView.setBackgroundResource(0);
            }

            // intercept gestures
            gestureDetector = new GestureDetector(context, new HtmlGestureListener(this));

            // intercept touch
            webView.setOnTouchListener(new HtmlTouchListener(this));

            // slide it in
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // works ONLY on Honeycomb (API 11) or greater devices
                webView.setAlpha(0.0f);
                // Alpha is set to 0 before the animator runs so the view fades in over 500 ms;
                // older devices use the view animation resource instead.
                ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(webView, "alpha", 0f, 1f);
                fadeInAnimator.setDuration(500);
                fadeInAnimator.start();
            } else {
                // use this instead for older devices
                Animation fadeIn = AnimationUtils.loadAnimation(
                        context, AnimResourceIds.SLIDE_FADE_IN);
                // Fill-after keeps the view at the animation's end state instead of snapping back
                // when it finishes.
                fadeIn.setFillAfter(true);
                webView.startAnimation(fadeIn);
            }

            // throw it into the slide
            layout.addView(webView);
        }
    }

    /**
     * Place a static place-holder in the content layout.
     */
    @Override
    public final void detachLayout(Context context, ElMorroAbsoluteLayout layout) {
        // place nothing in the space where the content
        // will be - it will fill adjusted width and height
        ElMorroAbsoluteLayout holderView = new ElMorroAbsoluteLayout(context);

        // Uses the block's adjusted size so the placeholder takes exactly the space the WebView
        // will later fill.
        AbsoluteLayout.LayoutParams layoutParams =
                new AbsoluteLayout.LayoutParams(block.getAdjustedWidth(), block.getAdjustedHeight(), 0, 0);
        holderView.setLayoutParams(layoutParams);

        layout.addView(holderView);
    }

    @Override
    public final void positionView(Context context, ElMorroAbsoluteLayout container, Point offset) {

    }

    /**
     * Removes every child of the given layout, not just the WebView, then destroys the WebView.
     * Clearing the field means a second call skips the destroy.
     */
    @Override
    public final void hideLayout(Context context, ElMorroAbsoluteLayout layout) {
        // detach from the rest of the slide
        if (layout != null) {
            layout.removeAllViews();
        }

        // destroy the web view to release memory
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Always reports visible, whether or not a WebView is attached.
     */
    @Override
    public final boolean isHidden() {
        return false;
    }

    /**
     * Written by attachLayout and passed by HtmlTouchListener to
     * requestDisallowInterceptTouchEvent; false until the first attach.
     */
    boolean needsScroll = false;
}
