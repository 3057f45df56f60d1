/*
 * Loads one image file (or a supplied bitmap) off the main thread into a new ImageView sized for a
 * page block or overlay, then adds it to a layout on the main thread. PageImage owns each task and
 * passes its arguments in a fixed order: context, file, layout, and optionally overlay flag,
 * alternate flag and a ready bitmap. decodeImage stores these in fields that onPostExecute reads
 * later. The owner supplies the block size, the placement and the shared BitmapFactory.Options
 * that it uses when decoding.
 */
package com.ixvelia.alvavex.model;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixvelia.alvavex.AnimResourceIds;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;

import java.io.File;

final class ImageLoadTask extends AsyncTask<Object, Void, ImageView> {
    private Context context;
    File file;
    private ElMorroAbsoluteLayout layout = null;
    private boolean overlay = false;
    private boolean alternate = false;
    /**
     * Supplies the block size, the placement, the type flags and the decode options. The task
     * writes into those options, so the settings outlive the task.
     */
    final PageImage owner;

    ImageLoadTask(PageImage owner) {
        this.owner = owner;
    }

    @Override
    protected final ImageView doInBackground(Object... params) {
        return this.decodeImage(params);
    }

    @Override
    protected final void onPostExecute(ImageView img) {
        if(img != null) {
            // The release branch needs hasType true with a negative type, because isHidden is true
            // for any type of 0 or more. It also needs the layout's grandparent to be an unlocked
            // ElMorroAbsoluteLayout. Overlays never take this branch.
            if (this.owner.hasType() && !this.overlay && !this.owner.isHidden()
                    && layout.getParent().getParent() instanceof ElMorroAbsoluteLayout
                    && !((ElMorroAbsoluteLayout) layout.getParent().getParent()).getLocked()) {
                // the image is not shown, release its bitmap
                img.setImageBitmap(null);
            } else {
                // Only page images fade in over half a second; overlays appear at once.
                if (!this.overlay) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        img.setAlpha(0.0f);
                        final ValueAnimator fadeIn = ObjectAnimator.ofFloat(img, "alpha", 0.0f, 1.0f);
                        fadeIn.setDuration(500L);
                        fadeIn.start();
                    } else {
                        // Devices older than Honeycomb lack property animators, so a view
                        // animation is used, with fill-after so the image stays opaque when it
                        // ends.
                        final Animation loadAnimation = AnimationUtils.loadAnimation(this.context, AnimResourceIds.FADE_IN);
                        loadAnimation.setFillAfter(true);
                        img.startAnimation(loadAnimation);
                    }
                }
                this.layout.addView(img);
            }
        }
    }

    /**
     * A precondition is that args[0..2] are a Context, a File and an ElMorroAbsoluteLayout. If
     * more than three are passed, args[3] and args[4] must both be booleans.
     */
    private ImageView decodeImage(Object... args) {
        this.context = (Context)args[0];
        this.file = (File)args[1];
        this.layout = (ElMorroAbsoluteLayout)args[2];
        ImageView img = new ImageView(this.context);
        Bitmap decoded = null;

        if(args.length > 3) {
            this.overlay = (boolean) args[3];
            this.alternate = (boolean) args[4];
        }
        try {
            // A supplied bitmap is used only for an alternate overlay that has a sixth argument;
            // every other case decodes the file.
            if (args.length > 5 && this.overlay && this.alternate) {
                decoded = (Bitmap) args[5];
            } else {
                Logger.log("ImageLoader", "Decode file: " + file.getAbsolutePath());
                boolean downloadOnDemand = AppUtils.isDownloadOnDemand(ElMorroViewController.getInstance().getActivity());
                // In download-on-demand mode the image is decoded at 16 bits per pixel with
                // purgeable pixels, halving memory against the default 32-bit decode.
                if (downloadOnDemand) {
                    this.owner.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    this.owner.decodeOptions.inPurgeable = true;
                    decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), this.owner.decodeOptions);
                } else {
                    decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }

            // A null result means the file could not be decoded; returning null makes
            // onPostExecute do nothing.
            if (decoded == null) {
                img = null;
            } else {
                img.setImageBitmap(decoded);
                // The tag holds the file's size in bytes as a Long.
                img.setTag(this.file.length());

                // Overlay ids 1001 and 1002 are the ids PageImage searches for, shows, hides and
                // keeps when it clears a layout.
                if (this.overlay) {
                    if (this.alternate) {
                        img.setId(1002);
                    } else {
                        img.setId(1001);
                    }

                    if (this.owner.getPlacement().isPreview()) {
                        // Preview overlays are drawn at four times the bitmap size, so a 50x30
                        // bitmap takes 200x120.
                        img.setLayoutParams(new AbsoluteLayout.LayoutParams(decoded.getWidth() * 4, decoded.getHeight() * 4, 0, 0));
                    } else {
                        int overlaySize = ElMorroViewController.getInstance().getIssue().getOverlaySize();
                        img.setLayoutParams(new AbsoluteLayout.LayoutParams(overlaySize, overlaySize, 0, 0));
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                } else {
                    // A block with a zero width or height falls back to the bitmap's own pixel
                    // size. Otherwise the image is stretched to fill the block.
                    if (this.owner.block.getWidth() != 0 && this.owner.block.getHeight() != 0) {
                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(this.owner.block.getWidth(), this.owner.block.getHeight(), 0, 0);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        img.setLayoutParams(params);
                    } else {
                        img.setLayoutParams(new AbsoluteLayout.LayoutParams(decoded.getWidth(), decoded.getHeight(), 0, 0));
                    }
                }
            }

            return img;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // The stack trace is printed before an OutOfMemoryError is thrown again, so the task
            // still fails on low memory.
            throw new OutOfMemoryError();
        }
    }
}
