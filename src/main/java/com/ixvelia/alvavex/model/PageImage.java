/*
 * Models one image inside a page block: where its file lives, its size and position, and how it
 * animates. It saves itself to and loads itself from the SQLite "image" table. attachLayout and
 * showFrame find the file under the issue's assets, falling back to the vertical's assets, and
 * start an ImageLoadTask that decodes it and adds it to the layout. Overlay images use the fixed
 * view ids 1001 and 1002, which attachLayoutFile, hideThumbnail and hideLayout all rely on. The
 * type chooses the animation in showFrame: 1 swaps between two numbered files, and 2 plays a
 * numbered frame sequence.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.File;

public final class PageImage extends BlockContent implements Persistable {
    private long rowId;
    /**
     * Starts at -1; any value of 0 or more makes isHidden return true.
     */
    private int type = -1;
    private boolean hasType;
    private int height;
    private int width;
    private double scaleFactor;
    private boolean isSliced;
    private String path;
    private int animationCount;
    private int posX;
    private int posY;

    /**
     * Shared by every ImageLoadTask of this image; a task changes it in place when
     * download-on-demand is active.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public final void setAnimationCount(int animationCount) {
        this.animationCount = animationCount;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setScaleFactor(final double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public final void setWidth(final int width) {
        this.width = width;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(final String path) {
        this.path = path;
    }

    public final int getType() {
        return type;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final boolean hasType() {
        return hasType;
    }

    public final void setPosX(final int posX) {
        this.posX = posX;
    }

    public final void setPosY(final int posY) {
        this.posY = posY;
    }

    @Override
    public final long getId() {
        return rowId;
    }

    @Override
    public final long insert(SQLiteDatabase db) {
        // Booleans are stored through ContentValues as SQLite integers 1 and 0, which loadById
        // turns back into booleans with "> 0".
        try {
            ContentValues values = new ContentValues();

            values.put("path", this.path);
            values.put("animationCount", this.animationCount);
            values.put("type", this.type);
            values.put("hasType", this.hasType);
            values.put("height", this.height);
            values.put("width", this.width);
            values.put("scaleFactor", this.scaleFactor);
            values.put("isSliced", this.isSliced);
            values.put("x", this.posX);
            values.put("y", this.posY);

            // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed. If an
            // exception is thrown, the previous rowId is kept and returned.
            this.rowId = db.insert("image", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.rowId;
    }

    @Override
    public final int getContentType() {
        return 1;
    }

    /**
     * When the database is closed or no row matches, all fields keep their values and the current
     * rowId is returned.
     */
    public final long loadById(SQLiteDatabase db, int id) {
        if(db.isOpen()) {
            String sql = "SELECT * FROM image WHERE _id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(id)});
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    this.path = cursor.getString(cursor.getColumnIndex("path"));
                    this.animationCount = cursor.getInt(cursor.getColumnIndex("animationCount"));
                    this.type = cursor.getInt(cursor.getColumnIndex("type"));
                    this.hasType = cursor.getInt(cursor.getColumnIndex("hasType")) > 0;
                    this.height = cursor.getInt(cursor.getColumnIndex("height"));
                    this.width = cursor.getInt(cursor.getColumnIndex("width"));
                    this.scaleFactor = cursor.getDouble(cursor.getColumnIndex("scaleFactor"));
                    this.isSliced = cursor.getInt(cursor.getColumnIndex("isSliced")) > 0;
                    this.posX = cursor.getInt(cursor.getColumnIndex("x"));
                    this.posY = cursor.getInt(cursor.getColumnIndex("y"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return this.rowId;
    }

    @Override
    public final void attachLayout(Context context, ElMorroAbsoluteLayout layout) {
        final ElMorroViewController elMorroViewController = ElMorroViewController.getInstance();
        // An image loads only when an issue is open or the placement is a preview, and only if its
        // file resolves to an existing path. A missing file is silently skipped.
        if(elMorroViewController.getIssue() != null || getPlacement().isPreview()) {
            final File file = this.resolveFile(this.path);
            if (file.exists()) {
                new ImageLoadTask(this).execute(context, file, layout);
            }
        }
    }

    @Override
    public final void detachLayout(Context context, ElMorroAbsoluteLayout layout) {
        // Stands in for the image with an empty view at its position, sized by the stored width
        // and height. If either of these is zero or less, the block's size is used instead.
        final ElMorroAbsoluteLayout placeholder = new ElMorroAbsoluteLayout(context);
        if(this.height > 0 && this.width > 0) {
            final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(this.width, this.height, this.posX, this.posY);
            placeholder.setLayoutParams(params);
        } else {
            placeholder.setLayoutParams(new AbsoluteLayout.LayoutParams(this.block.getWidth(), this.block.getHeight(), this.posX, this.posY));
        }
        layout.addView(placeholder);
    }

    public final ElMorroAbsoluteLayout addPlaceholderAt(Context context, ElMorroAbsoluteLayout layout, Point scrollPos) {
        final ElMorroAbsoluteLayout placeholder = new ElMorroAbsoluteLayout(context);
        if(this.height > 0 && this.width > 0) {
            // Same as detachLayout but offset by the scroll position: with scroll (0, 800) and
            // position (10, 20), the placeholder sits at (10, 820).
            final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(this.width, this.height, scrollPos.x + this.posX, scrollPos.y + this.posY);
            placeholder.setLayoutParams(params);
        } else {
            placeholder.setLayoutParams(new AbsoluteLayout.LayoutParams(this.block.getWidth(), this.block.getHeight(), scrollPos.x + this.posX, scrollPos.y + this.posY));
        }

        layout.addView(placeholder);
        return placeholder;
    }

    @Override
    public final void positionView(Context context, ElMorroAbsoluteLayout layout, Point point) {

    }

    @Override
    public final void hideLayout(Context context, ElMorroAbsoluteLayout layout) {
        if(layout != null && layout.getChildCount() > 0) {
            // The loop counts down so that removing a child does not shift the indices still to be
            // visited.
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                // A precondition is that every child of the layout is an ImageView, or this cast
                // throws.
                final ImageView view = (ImageView) layout.getChildAt(i);
                if (view.getId() == 1001 || view.getId() == 1002) {
                    // overlay images stay attached
                } else {
                    view.setImageBitmap(null);
                    layout.removeView(view);
                }
            }
        }
    }

    @Override
    public final void attachLayoutFile(Context context, ElMorroAbsoluteLayout layout, boolean findVariantAlternate, File file) {
        // When findVariantAlternate is false, the 1001 overlay is loaded if it is missing and
        // shown if it exists. When findVariantAlternate is true, the 1002 overlay is handled the
        // same way. A new load also needs hasType and an existing file.
        if(layout.findViewById(1001) == null || findVariantAlternate) {
            if(layout.findViewById(1002) == null || !findVariantAlternate) {
                if(this.hasType() && file.exists()) {
                    // The slide's cached thumbnail is used only when findVariantAlternate is true.
                    // Otherwise the task decodes the file.
                    new ImageLoadTask(this).execute(context, file, layout, true, findVariantAlternate, this.block.getSlide().getThumbnail());
                }
            } else {
                layout.findViewById(1002).setVisibility(View.VISIBLE);
            }
        } else {
            layout.findViewById(1001).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void hideThumbnail(final ElMorroAbsoluteLayout layout) {
        final View overlay = layout.findViewById(1001);
        if(overlay != null) {
            layout.findViewById(1001).setVisibility(View.INVISIBLE);
        }

        final View alternateOverlay = layout.findViewById(1002);
        if(alternateOverlay != null) {
            layout.findViewById(1002).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final boolean isHidden() {
        // Any type of 0 or more counts as hidden, including the default-free values 0, 1 and 2.
        return this.type >= 0;
    }

    // looks in the issue's assets first, then in the vertical's assets
    private File resolveFile(String path) {
        final ElMorroViewController controller = ElMorroViewController.getInstance();
        // The result may still not exist; callers check exists() before loading.
        File file = new File(controller.getIssue().getDirectory() + File.separator + "assets" + File.separator + path);
        if(!file.exists()) {
            file = new File(controller.getIssue().getDirectory() + File.separator
                    + "verticals" + File.separator + this.getPlacement().getVerticalId() + File.separator + "assets" + File.separator + path);
        }
        return file;
    }

    public final void showFrame(final Context context, final ElMorroAbsoluteLayout layout, final int state, final int duration, final int position) {
        // Type 1 swaps between two numbered files. For "a.1.png", state 0 loads "a.2.png" and any
        // other state loads "a.1.png". Paths need two dots or nothing happens.
        if(this.type == 1) {
            if(this.path.contains(".")) {
                final String base = this.path.substring(0, this.path.lastIndexOf("."));
                if(base.contains(".")) {
                    // The second-to-last dot segment is replaced, so "a.1.png" becomes "a.2.png"
                    // or "a.1.png", and "a.png" is left alone because its base has no dot.
                    final String framePath = base.substring(0, base.lastIndexOf(".") + 1) + (state == 0 ? "2" : "1") + this.path.substring(this.path.lastIndexOf("."));
                    final File file = this.resolveFile(framePath);
                    if(file.exists()) {
                        layout.removeAllViews();
                        new ImageLoadTask(this).execute(context, file, layout);
                    }
                }
            }
        } else if(this.type == 2) {
            // Frame step and frame index. With duration 600 and animationCount 6, frameTime = 100.
            // With position 250, frameIndex = 2, so frames 3 to 6 play. Max(…, 1) avoids division
            // by zero.
            final int frameTime = duration / Math.max(this.animationCount, 1);
            final int frameIndex = position / Math.max(frameTime, 1);
            if(state == 0) {
                if(this.path.contains(".")) {
                    final String base = this.path.substring(0, this.path.lastIndexOf("."));
                    if(base.contains(".")) {
                        final String stem = base.substring(0, base.lastIndexOf(".") + 1);
                        final String extension = this.path.substring(this.path.lastIndexOf("."));
                        // Frame files are named either "a.1-1.png", "a.2-1.png" and so on, or
                        // "a.1.png", "a.2.png" and so on. Which naming is used depends only on
                        // whether frame 1 exists with the "-1" suffix.
                        String suffix = "-1";
                        File firstFrame = this.resolveFile(stem + "1" + suffix + extension);
                        if(!firstFrame.exists()) {
                            suffix = "";
                            firstFrame = this.resolveFile(stem + "1" + suffix + extension);
                        }
                        if(firstFrame.exists()) {
                            final AnimationDrawable frameAnimation = new AnimationDrawable();
                            // No frame is added when frameIndex is animationCount or higher, so
                            // the animation is then empty. A missing frame file decodes to null
                            // and still gets a frame slot.
                            for(int i = frameIndex + 1; i <= this.animationCount; ++i) {
                                final Bitmap frame = BitmapFactory.decodeFile(this.resolveFile(stem + i + suffix + extension).getAbsolutePath());
                                // frameTime is also used as each frame's duration in milliseconds.
                                frameAnimation.addFrame(new BitmapDrawable(frame), frameTime);
                            }
                            layout.removeAllViews();
                            // The sequence plays as the layout's background, after the layout's
                            // child views are cleared.
                            layout.setBackgroundDrawable(frameAnimation);
                            frameAnimation.start();
                        }
                    }
                }
            } else {
                // State 1 stops the sequence and shows the single frame the position points at:
                // with frameIndex 2, "a.3.png" for a path "a.1.png". If that file is missing, or
                // the path has fewer than two dots, the base image is attached instead.
                if(state == 1) {
                    layout.removeAllViews();
                    layout.setBackgroundDrawable(null);
                    if(this.path.contains(".")) {
                        final String base = this.path.substring(0, this.path.lastIndexOf("."));
                        if(base.contains(".")) {
                            final File frameFile = this.resolveFile(base.substring(0, base.lastIndexOf(".") + 1) + (frameIndex + 1) + this.path.substring(this.path.lastIndexOf(".")));
                            if(frameFile.exists()) {
                                new ImageLoadTask(this).execute(context, frameFile, layout);
                            } else {
                                this.attachLayout(context, layout);
                            }
                            return;
                        }
                    }
                    this.attachLayout(context, layout);
                } else if(state == 2) {
                    // State 2 clears the frames and restores the base image. Any other state
                    // leaves the layout untouched.
                    layout.removeAllViews();
                    layout.setBackgroundDrawable(null);
                    this.attachLayout(context, layout);
                }
            }
        }
    }

    @Override
    public final boolean update(SQLiteDatabase db) {
        if(db.isOpen()) {
            try {
                // Deletes this image's row by rowId rather than rewriting it. The method returns
                // false only when the delete throws, and returns true when the database is closed.
                db.delete("image", "_id = ?", new String[]{new Long(this.rowId).toString()});
            } catch(Exception e) {
                return false;
            }
        }
        return true;
    }

    public final void markSliced() {
        this.isSliced = true;
    }
}
