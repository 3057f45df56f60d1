/*
 * Represents one media item inside a page block: an inline video, a popup video, a fullscreen
 * video or an audio clip, with its rectangle stored in the "media" table and restored by
 * loadFromDatabase. The renderer calls detachLayout to remember the block's container, then
 * positionView to create one placeholder per overlay image, then attachLayout to fill those
 * placeholders and raise them. startMedia starts playback once per reset. toggleVideo,
 * toggleAudio, stopMedia and the completion callback all report playing, paused or stopped to the
 * overlays through updateBlockStates. toggleVideo does nothing until detachLayout has set the
 * layout, and hideLayout stops playback and empties the overlays.
 */
package com.ixvelia.alvavex.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.format.Time;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ixvelia.alvavex.analytics.AnalyticsManager;
import com.ixvelia.alvavex.database.Persistable;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.renderer.PopupVideoFrameController;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public final class MediaBlock extends BlockContent implements MediaPlayer.OnCompletionListener, Persistable {
    /**
     * Container passed to detachLayout; the inline video view is added to it and removed from it
     * later.
     */
    ElMorroAbsoluteLayout layout;
    /**
     * Audio player, created lazily by toggleAudio and released and set to null by stopMedia.
     */
    MediaPlayer mediaPlayer;
    /**
     * Inline video view, created lazily by toggleVideo; while non-null it may still be attached to
     * layout.
     */
    VideoView videoView;
    /**
     * Maps each overlay PageImage to its placeholder layout and is filled by positionView.
     * Positioning the same image again replaces its entry, and nothing in this class removes
     * entries.
     */
    HashMap blockViews = new HashMap();
    /**
     * Guard for startMedia, cleared by reset.
     */
    boolean loaded;
    /**
     * Values 1 and 2 make a toggle ignore a pause request while media is playing.
     */
    private int autoStart;
    private boolean hasType;
    private boolean hideAtEnd;
    private String mediaId;
    private int mediaHeight;
    private int mediaWidth;
    private String path;
    private String previewPath;
    private boolean inPlaylist;
    /**
     * Chooses how startMedia plays: 0 inline video, 1 popup video activity, 2 fullscreen video, 3
     * audio. Slide.hitTest gives only type 0 a tappable media area.
     */
    private int type;
    /**
     * Wall-clock time of the last inline video start, recorded only while analytics is present and
     * used for the tracked duration.
     */
    private Time startTime;
    /**
     * Row id from the last insert or load; 0 until one of them succeeds.
     */
    private long rowId;
    private int posX;
    private int posY;

    public MediaBlock() {
        loaded = false;
    }

    public final int getAutoStart() {
        return this.autoStart;
    }

    public final void setAutoStart(int autoStart) {
        this.autoStart = autoStart;
    }

    public final boolean getHideMediaAtEnd() {
        return this.hideAtEnd;
    }

    public final void setHideMediaAtEnd(boolean hideMediaAtEnd) {
        this.hideAtEnd = hideMediaAtEnd;
    }

    public final String getMediaId() {
        return this.mediaId;
    }

    public final void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public final boolean isInPlaylist() {
        return this.inPlaylist;
    }

    public final void setInPlaylist(boolean inPlaylist) {
        this.inPlaylist = inPlaylist;
    }

    public final int getMediaHeight() {
        return this.mediaHeight;
    }

    public final void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public final int getMediaWidth() {
        return this.mediaWidth;
    }

    public final void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final void setPosX(int posX) {
        this.posX = posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    // Remote paths are used as they are; local ones resolve into the vertical's assets folder.
    private String resolvePath() {
        if (this.path.substring(0, 4).equals("http")) {
            return this.path;
        }
        // For example, path clip.mp4 in vertical id 7 becomes the issue directory followed by
        // /verticals/7/assets/clip.mp4.
        return ElMorroViewController.getInstance().getIssue().getDirectory() + File.separator + "verticals" + File.separator + getPlacement().getVerticalId() + File.separator + "assets" + File.separator + this.path;
    }

    @Override
    public final long getId() {
        return this.rowId;
    }

    @Override
    public final long insert(SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", this.mediaId);
            contentValues.put("path", this.path);
            contentValues.put("previewPath", this.previewPath);
            contentValues.put("autoStart", Integer.valueOf(this.autoStart));
            contentValues.put("type", Integer.valueOf(this.type));
            contentValues.put("hasType", Boolean.valueOf(this.inPlaylist));
            contentValues.put("hideMediaAtEnd", Boolean.valueOf(this.hideAtEnd));
            contentValues.put("mediaHeight", Integer.valueOf(this.mediaHeight));
            contentValues.put("mediaWidth", Integer.valueOf(this.mediaWidth));
            contentValues.put("x", Integer.valueOf(this.posX));
            contentValues.put("y", Integer.valueOf(this.posY));
            // SQLiteDatabase.insert returns -1 on failure, and that value is kept as rowId. If an
            // exception is thrown instead, rowId keeps its earlier value.
            this.rowId = db.insert("media", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.rowId;
    }

    @Override
    public final int getContentType() {
        // Content type 2 identifies media content; Slide's thumbnail lookup treats content type 1
        // as a PageImage.
        return 2;
    }

    /**
     * Loads row id from "media". When the database is closed or no row matches, every field keeps
     * its previous value, and the old rowId is returned.
     */
    public final long loadFromDatabase(SQLiteDatabase db, int id) {
        Cursor cursor;
        if (db.isOpen()) {
            cursor = db.rawQuery("SELECT * FROM media WHERE _id=?", new String[]{Integer.toString(id)});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        this.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                        this.mediaId = cursor.getString(cursor.getColumnIndex("id"));
                        this.path = cursor.getString(cursor.getColumnIndex("path"));
                        this.previewPath = cursor.getString(cursor.getColumnIndex("previewPath"));
                        this.type = cursor.getInt(cursor.getColumnIndex("type"));
                        this.autoStart = cursor.getInt(cursor.getColumnIndex("autoStart"));
                        // The booleans were stored as integers, so any positive value reads as
                        // true.
                        this.inPlaylist = cursor.getInt(cursor.getColumnIndex("hasType")) > 0;
                        this.hideAtEnd = cursor.getInt(cursor.getColumnIndex("hideMediaAtEnd")) > 0;
                        this.mediaHeight = cursor.getInt(cursor.getColumnIndex("mediaHeight"));
                        this.mediaWidth = cursor.getInt(cursor.getColumnIndex("mediaWidth"));
                        this.posX = cursor.getInt(cursor.getColumnIndex("x"));
                        this.posY = cursor.getInt(cursor.getColumnIndex("y"));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return this.rowId;
    }

    @Override
    public final void attachLayout(Context context, ElMorroAbsoluteLayout container) {
        // Each placeholder made by positionView receives its overlay image and is raised above its
        // siblings so it draws over the media. positionView must run first; with an empty map
        // nothing happens.
        for (PageImage pageImage : (Set<PageImage>) this.blockViews.keySet()) {
            ElMorroAbsoluteLayout overlayLayout = (ElMorroAbsoluteLayout) this.blockViews.get(pageImage);
            pageImage.attachLayout(context, overlayLayout);
            overlayLayout.bringToFront();
        }
    }

    @Override
    public final void hideThumbnail(ElMorroAbsoluteLayout container) {
    }

    @Override
    public final void detachLayout(Context context, ElMorroAbsoluteLayout container) {
        // The container is kept so toggleVideo and stopMedia can add and remove the inline video
        // view later; until this runs, toggleVideo returns without acting.
        this.layout = container;
        // Inline video reserves its own rectangle, for example 320 by 240 at (40, 60). Every other
        // type adds only a 1 by 1 placeholder at the origin, so the container gains exactly one
        // child either way.
        if (this.type == 0) {
            ElMorroAbsoluteLayout placeholder = new ElMorroAbsoluteLayout(context);
            placeholder.setLayoutParams(new AbsoluteLayout.LayoutParams(this.mediaWidth, this.mediaHeight, this.posX, this.posY));
            container.addView(placeholder);
            return;
        }
        ElMorroAbsoluteLayout placeholder = new ElMorroAbsoluteLayout(context);
        placeholder.setLayoutParams(new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
        container.addView(placeholder);
    }

    @Override
    public final void positionView(Context context, ElMorroAbsoluteLayout container, Point offset) {
        // Creates one placeholder per overlay image of the owning block at the given offset. These
        // are the views that updateBlockStates later shows, hides or redraws.
        Vector overlayImages = this.block.getOverlayImages();
        for (int i = 0; i < overlayImages.size(); i++) {
            PageImage pageImage = (PageImage) overlayImages.elementAt(i);
            this.blockViews.put(pageImage, pageImage.addPlaceholderAt(context, container, offset));
        }
    }

    @Override
    public final void hideLayout(Context context, ElMorroAbsoluteLayout container) {
        // A null container skips everything, including stopping playback.
        if (container != null) {
            container.removeAllViews();
            // Passing true also removes the inline video view. The overlay placeholders are
            // emptied but stay in blockViews.
            stopMedia(true);
            for (PageImage pageImage : (Set<PageImage>) this.blockViews.keySet()) {
                ((ElMorroAbsoluteLayout) this.blockViews.get(pageImage)).removeAllViews();
            }
        }
    }

    /**
     * Audio is always stopped and released. The inline video view is released and removed only
     * when removeVideo is true. Each release reports state 2 to the overlays.
     */
    public final void stopMedia(boolean removeVideo) {
        if (this.videoView != null && removeVideo) {
            this.videoView.release();
            // videoView is only ever created after detachLayout has set layout, and layout is
            // never cleared here, so the removal has a container.
            this.layout.removeView(this.videoView);
            this.videoView = null;
            updateBlockStates(ElMorroViewController.getInstance().getContext(), 2);
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            updateBlockStates(ElMorroViewController.getInstance().getContext(), 2);
        }
    }

    @Override
    public final boolean isHidden() {
        return false;
    }

    public final void toggleVideo(Context context) {
        // Does nothing until an issue is open and detachLayout has supplied the layout.
        if (!(ElMorroViewController.getInstance().getIssue() == null || this.layout == null)) {
            // The view is built once and then reused. Its prepared listener starts playback as
            // soon as the source is ready, and completion goes to onCompletion.
            if (this.videoView == null) {
                this.videoView = new VideoView(context);
                this.videoView.setVideoURI(resolvePath());
                this.videoView.setOnPreparedListener(new MediaPreparedListener(this));
                this.videoView.setBackgroundColor(Color.TRANSPARENT);
                this.videoView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.mediaWidth, this.mediaHeight, this.posX, this.posY));
                this.videoView.setOnCompletionListener(this);
            }
            // With autoStart 1 or 2, a toggle while playing is ignored, so playback cannot be
            // paused this way.
            if ((this.autoStart == 2 || this.autoStart == 1) && this.videoView.isPlaying()) {
                return;
            }
            // Pausing reports state 1. When analytics is present, a "Video Played" event records
            // the issue title, the path as video id, and the whole seconds since the last start.
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
                updateBlockStates(context, 1);
                if (AnalyticsManager.getInstance() != null) {
                    HashMap properties = new HashMap();
                    if (ElMorroViewController.getInstance().getIssue().getTitle() != null) {
                        properties.put("issue", ElMorroViewController.getInstance().getIssue().getTitle());
                    }
                    if (this.path != null) {
                        properties.put("video id", this.path);
                    }
                    Time time = new Time();
                    time.setToNow();
                    // Integer division truncates, so 45,900 ms elapsed is reported as "45".
                    long duration = (time.toMillis(false) - this.startTime.toMillis(false)) / 1000;
                    if (String.valueOf(duration) != null) {
                        properties.put("duration", String.valueOf(duration));
                    }
                    AnalyticsManager.getInstance().trackEvent("Video Played", properties);
                    return;
                }
                return;
            }
            // The view is attached to layout only on its first start; later starts after a pause
            // reuse the existing parent. Overlays are told state 0 afterwards.
            this.videoView.start();
            if (this.videoView.getParent() == null) {
                this.layout.addView(this.videoView);
            }
            if (AnalyticsManager.getInstance() != null) {
                // startTime is refreshed only when analytics exists, so the pause branch measures
                // from the most recent tracked start.
                this.startTime = new Time();
                this.startTime.setToNow();
            }
            updateBlockStates(context, 0);
        }
    }

    public final void toggleAudio(Context context) {
        // MediaPlayer.create returns null when the source cannot be opened. The method then
        // returns with nothing changed, and the next call tries again.
        if (this.mediaPlayer == null) {
            this.mediaPlayer = MediaPlayer.create(context, Uri.parse(resolvePath()));
            if (this.mediaPlayer == null) {
                return;
            }
            // Completion is routed to onCompletion, which reports stopped and releases the player.
            this.mediaPlayer.setLooping(false);
            this.mediaPlayer.setOnCompletionListener(this);
        }
        // As in toggleVideo, autoStart 1 or 2 turns a toggle while playing into a no-op.
        if ((this.autoStart == 2 || this.autoStart == 1) && this.mediaPlayer.isPlaying()) {
            return;
        }
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            updateBlockStates(context, 1);
            return;
        }
        this.mediaPlayer.start();
        updateBlockStates(context, 0);
    }

    // State: 0 playing, 1 paused, 2 stopped.
    private void updateBlockStates(Context context, int state) {
        for (PageImage pageImage : (Set<PageImage>) this.blockViews.keySet()) {
            ElMorroAbsoluteLayout overlayLayout = (ElMorroAbsoluteLayout) this.blockViews.get(pageImage);
            // Overlay type 0 is hidden while media plays and shown again when it is paused or
            // stopped.
            switch (pageImage.getType()) {
                case 0:
                    if (state == 0) {
                        overlayLayout.setVisibility(View.INVISIBLE);
                        break;
                    } else {
                        overlayLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                case 1:
                    // Overlay type 1 receives only the state.
                    pageImage.showFrame(context, overlayLayout, state, 0, 0);
                    break;
                case 2:
                    // Overlay type 2 also receives the duration and position in milliseconds,
                    // taken from the audio player first, then the video view, else 0. The stopped
                    // state always sends 0 and 0.
                    switch (state) {
                        case 0:
                        case 1:
                            pageImage.showFrame(context, overlayLayout, state, this.mediaPlayer != null ? this.mediaPlayer.getDuration() : this.videoView != null ? this.videoView.getDuration() : 0, this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : this.videoView != null ? this.videoView.getCurrentPosition() : 0);
                            break;
                        case 2:
                            pageImage.showFrame(context, overlayLayout, state, 0, 0);
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Reports stopped first; stopMedia then reports it again for each player it releases. The
        // audio player is always released, but with hideAtEnd false the video view stays attached.
        updateBlockStates(ElMorroViewController.getInstance().getContext(), 2);
        stopMedia(this.hideAtEnd);
    }

    @Override
    public final boolean update(SQLiteDatabase db) {
        if (db.isOpen()) {
            try {
                db.delete("media", "_id = ?", new String[]{new Long(this.rowId).toString()});
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void attachLayoutFile(Context context, ElMorroAbsoluteLayout container, boolean alternate, File file) {
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void startMedia() {
        // Only the first call after construction or reset acts. loaded is set even for types with
        // no action, so those are not retried. Type 1 plays in its own rectangle in the popup
        // video activity; type 2 plays fullscreen through the controller.
        if (!this.loaded) {
            switch (this.type) {
                case 0:
                    toggleVideo(ElMorroViewController.getInstance().getContext());
                    break;
                case 1:
                    // The popup activity receives the resolved URL, the media rectangle and the
                    // hide-at-end flag as extras.
                    Intent intent = new Intent(ElMorroViewController.getInstance().getContext(), PopupVideoFrameController.class);
                    intent.putExtra("url", resolvePath());
                    intent.putExtra("mediaLocationX", this.posX);
                    intent.putExtra("mediaLocationY", this.posY);
                    intent.putExtra("mediaWidth", this.mediaWidth);
                    intent.putExtra("mediaHeight", this.mediaHeight);
                    intent.putExtra("hideMediaAtEnd", this.hideAtEnd);
                    ElMorroViewController.getInstance().getActivity().startActivity(intent);
                    break;
                case 2:
                    ElMorroViewController.getInstance().showFullscreenVideo(resolvePath(), this.hideAtEnd);
                    break;
                case 3:
                    toggleAudio(ElMorroViewController.getInstance().getContext());
                    break;
                default:
                    break;
            }
        }
        this.loaded = true;
    }

    public final boolean isVisibleAt(int pageIndex, int top, int bottom, boolean towerShown) {
        // Without a tower, or when towerShown is false, the block shows only on the page whose
        // 0-based index pageIndex equals its slide order minus one. With a tower, the block must lie
        // wholly between top and bottom. For example, y 100 with height 200 fits 50..400 but not
        // 150..400.
        if (this.block.getTower() == null || !towerShown) {
            if (this.block != null && this.block.getSlide() != null && this.block.getSlide().getSlideOrder() == pageIndex + 1) {
                return true;
            }
            return false;
        } else if (this.block.getY() < top || this.block.getY() + this.block.getAdjustedHeight() > bottom) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean matchesPage(int pageIndex) {
        // A block in a tower matches every page. Otherwise page index 0 matches slide order 1,
        // index 1 matches order 2, and so on.
        if (this.block.getTower() != null || this.block.getSlide().getSlideOrder() == pageIndex + 1) {
            return true;
        }
        return false;
    }

    public final void reset() {
        // Lets the next startMedia call act again.
        this.loaded = false;
    }
}
