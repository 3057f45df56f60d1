/*
 * Runs BrandActivity as a program and prints its state, driven by system properties. start()
 * builds the activity and applies the qualifiers, intent, touch steps and menu in that order. It
 * then prints what the reader, web view, video, dialog and settings hold, and saves a screenshot.
 * idle() is the shared clock: in 50 ms turns it sleeps, moves the virtual clock, draws each
 * showing window through frame() and runs due messages, and idleUntilShown, touch and menu all
 * wait through it. frame() calls createSurfaces, which gives surface and video views their
 * callbacks once, tracked in surfaces.
 */
package com.alvavex.generic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.service.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the host would: the launcher activity, the main looper idled until the issue
 * shows, then what is showing is printed and the window is saved as target/screen.png. Not part of
 * the test run; the README's start command runs it. Options, as system properties: "intent" (a
 * URI, handed with ACTION_VIEW to the started activity), "touch" (steps split by ';', run after
 * "intent" and before "menu": "x,y" taps there, more points drag through them 100 ms apart, a
 * point repeated holds; touches go to the dialog showing, else to the window; a menu id name
 * selects that item, "land" or "port" turns the device, a URL is followed in the web view showing
 * as a link tapped in its page, "type:TEXT" types TEXT into the view focused, "wait:SECONDS" keeps
 * the app running that long, "restart" closes the app and starts it again on the same data),
 * "menu" (a menu item's id name, e.g. menu_about), "qualifiers"
 * (resource qualifiers added to the device's, e.g. +mcc999 for review mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host plays any clip as 2 s of media; Robolectric has no codecs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Set before the activity is built so its resources are resolved with these qualifiers.
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        ActivityController<BrandActivity> controller = Robolectric.buildActivity(BrandActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        BrandActivity activity = controller.get();
        idleUntilShown(activity);
        if (System.getProperty("intent") != null) {
            // A first start imports the bundled issue and no link; the host hands the link to the
            // running (singleTask) activity.
            controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("intent")))).resume();
            // Gives the activity 5 s to handle the link.
            idle(activity, 5000);
        }
        // An unset touch property gives the empty string, which splits into a single empty step
        // that every branch skips.
        for (String step : System.getProperty("touch", "").split(";")) {
            // Branch order matters: menu ids, turns, typing, waits and restart are matched before
            // the "://" test and the final fallback to coordinates.
            if (step.startsWith("menu_")) {
                menu(activity, step);
            } else if (step.equals("land") || step.equals("port")) {
                // "+land" or "+port" is added to the current qualifiers, and configurationChange
                // hands the new configuration to the activity.
                RuntimeEnvironment.setQualifiers("+" + step);
                controller.configurationChange();
                idle(activity, 1500);
            } else if (step.startsWith("type:")) {
                // The soft keyboard commits the text to the view focused.
                top(activity).findFocus().onCreateInputConnection(new EditorInfo()).commitText(step.substring(5), 1);
                idle(activity, 500);
            } else if (step.startsWith("wait:")) {
                // Seconds may be fractional: wait:1.5 idles 1500 ms.
                idle(activity, (long) (Double.parseDouble(step.substring(5)) * 1000));
            } else if (step.equals("restart")) {
                // The user closes the app and opens it again; its data stays.
                controller.pause().stop().destroy();
                // activity is reassigned so later steps and the printout use the new instance.
                controller = Robolectric.buildActivity(BrandActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
                activity = controller.get();
                idleUntilShown(activity);
            } else if (step.contains("://")) {
                WebView page = (WebView) find(top(activity), WebView.class);
                // The page's client gets the first chance to handle the link, as with a tap; the
                // URL is loaded in the page only if the client returns false.
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, step)) {
                    page.loadUrl(step);
                }
                idle(activity, 2000);
            } else if (!step.isEmpty()) {
                // The coordinates apply to the window from top(), so a showing dialog receives the
                // touch.
                touch(activity, top(activity), step.split(","));
            }
        }
        if (System.getProperty("menu") != null) {
            menu(activity, System.getProperty("menu"));
        }
        ElMorroViewController reader = ElMorroViewController.getInstance();
        // Printed after all steps, so the output shows the final state.
        System.out.println("issue: " + (reader.getIssue() == null ? "none" : reader.getIssue().getIssueGuid()));
        System.out.println("vertical: " + reader.getCurrentIndex() + " of "
                + (reader.getIssue() == null ? 0 : reader.getIssue().getVerticals().size()));
        if (reader.getCurrentSlide() != null) {
            System.out.println("vertical id: " + reader.getCurrentSlide().getVerticalId());
            System.out.println("page: " + reader.getCurrentSlide().getCurrentPage() + ", tower scroll: " + reader.getCurrentSlide().getScrollOffset());
        }
        System.out.println("drawer: " + (reader.drawer.isOpened() ? "open" : "closed") + ", bookmarks: " + reader.getFavourites().size());
        // peek leaves the intent in place; an intent carrying EXTRA_INTENT is taken as a chooser,
        // and its inner intent is printed as well.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null && started.hasExtra(Intent.EXTRA_INTENT)) {
            System.out.println("chooser of: " + started.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        System.out.println("started: " + (started == null ? "none" : started.getAction() + " " + started.getDataString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "none"));
        MediaController.MediaPlayerControl video = (MediaController.MediaPlayerControl) find(top(activity), MediaController.MediaPlayerControl.class);
        System.out.println("video: " + (video == null ? "none" : video.isPlaying() ? "playing" : "paused"));
        WebView page = (WebView) find(top(activity), WebView.class);
        System.out.println("web view: " + (page == null ? "none" : shadowOf(page).getLastLoadedUrl()));
        // The guard keeps getInstance from being called before the settings exist.
        System.out.println("session token: " + (AppSettings.isInitialized() ? AppSettings.getInstance().getSessionToken() : null));
        screenshot(activity, dialog);
    }

    /**
     * Waits up to 300 turns of 100 ms, about 30 s, for the reader to have an issue and a current
     * index of 0 or more, then idles 1 s more; on timeout it returns without failing.
     */
    static void idleUntilShown(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle(activity, 100);
            ElMorroViewController reader = ElMorroViewController.getInstance();
            if (reader != null && reader.getIssue() != null && reader.getCurrentIndex() >= 0) {
                idle(activity, 1000);
                return;
            }
        }
    }

    /**
     * Runs the main looper for millis of real time, letting background tasks finish. As the host
     * would, every 50 ms the clock moves on, a frame of each window showing is drawn whole at that
     * time (so scrolls and animations anywhere in it advance) and the messages then due run; a
     * runnable that posts itself again (a Gallery fling) runs once a turn instead of forever.
     */
    static void idle(Activity activity, long millis) throws InterruptedException {
        // Paused so frames are drawn only by frame() below, at the clock's time.
        ShadowChoreographer.setPaused(true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs in 50 ms turns and rounds up: millis 1000 gives 20 turns with the last at t 950,
        // and millis 120 gives 3 turns.
        for (long t = 0; t < millis; t += 50) {
            if (t + 50 >= millis) {
                // The last turn runs with frames posting on their own again, as outside this loop.
                ShadowChoreographer.setPaused(false);
            }
            // The real sleep lets background threads progress; the virtual clock then moves by the
            // same 50 ms.
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            frame(activity, activity.getWindow().getDecorView());
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                frame(activity, ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
            // At most 100 tasks a turn, so a runnable that keeps reposting itself cannot stop this
            // loop from ending.
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
        }
    }

    /**
     * Drawing target shared by frame(); it is replaced only when the activity window's size
     * changes.
     */
    static Bitmap screen;

    /** Draws a frame of a window whole, at the clock's time, as the host's renderer does. */
    static void frame(Activity activity, View window) {
        // Surfaces are created before drawing so that video views have them in this frame.
        createSurfaces(window);
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        // A window that is not attached has no attach info and is not drawn.
        if (attachInfo == null) {
            return;
        }
        // The drawing time is set to the clock's current time so animations draw at this turn's
        // moment.
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        View root = activity.getWindow().getDecorView();
        // Sized by the activity's window even when a dialog is drawn; at least 1 px, since a
        // bitmap with a width or height of 0 cannot be created.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        if (screen == null || screen.getWidth() != width || screen.getHeight() != height) {
            screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        window.draw(new Canvas(screen));
    }

    /**
     * The host creates the surface of each surface view shown (the video views), once, and
     * prepares the clip of a framework VideoView (Robolectric's stands still otherwise).
     */
    static void createSurfaces(View view) {
        // surfaces.add returns false for a view seen before, so its callbacks run only once.
        if (view instanceof SurfaceView && view.isShown() && surfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Iterates over a copy in case a callback changes the holder's callback list.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            if (view instanceof VideoView && shadowOf((VideoView) view).getOnPreparedListener() != null) {
                // The listener is only triggered, with null in place of a player.
                shadowOf((VideoView) view).getOnPreparedListener().onPrepared(null);
            }
        }
        // Children are searched whether or not this view was a surface.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The dialog showing, else the activity's window. */
    static View top(Activity activity) {
        Dialog top = ShadowDialog.getLatestDialog();
        return top != null && top.isShowing() ? top.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Depth-first in child order: returns the view itself if it matches, else the first match
     * among its descendants, else null.
     */
    static View find(View view, Class<?> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    /**
     * Weak keys, so views that are no longer referenced drop out and are not kept alive.
     */
    static final Set<View> surfaces = Collections.newSetFromMap(new WeakHashMap<>());

    static void menu(Activity activity, String name) throws InterruptedException {
        // The id name is resolved in the app's package, and an unknown name gives id 0; the 3 s
        // idle then lets the item take effect.
        activity.onOptionsItemSelected(new RoboMenuItem(activity.getResources().getIdentifier(name, "id", activity.getPackageName())));
        idle(activity, 3000);
    }

    /** One finger down at the first point, moved through the others 100 ms apart, and lifted. */
    static void touch(Activity activity, View view, String... xy) throws InterruptedException {
        // All events share this down time; idle moves the clock, so event times step 100 ms apart.
        long down = SystemClock.uptimeMillis();
        // xy holds x,y pairs: one pair gives DOWN and then UP at that point, while "10,10,10,10"
        // moves to the same point, a 100 ms hold before lifting.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, Float.parseFloat(xy[i]), Float.parseFloat(xy[i + 1]), 0));
            idle(activity, 100);
        }
        // The finger is lifted at the last point.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                Float.parseFloat(xy[xy.length - 2]), Float.parseFloat(xy[xy.length - 1]), 0));
        idle(activity, 1500);
    }

    static void screenshot(BrandActivity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A separate bitmap from screen, sized by the activity's window.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog over the window: with a window 480 px wide and a dialog 400 px
            // wide, the dialog is drawn from x 40.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // mkdirs returns false when target already exists, and the file is still written.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
