package com.alvavex.generic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the host would: the launcher activity, the main looper idled until the issue
 * shows, then what is showing is printed and the window is saved as target/screen.png. Not part of
 * the test run; the README's start command runs it. Options, as system properties: "intent" (a
 * URI, handed with ACTION_VIEW to the started activity), "menu" (a menu item's id name, e.g.
 * menu_about), "qualifiers" (resource qualifiers added to the device's, e.g. +mcc999 for review
 * mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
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
            idle(activity, 5000);
        }
        String menu = System.getProperty("menu");
        if (menu != null) {
            int id = activity.getResources().getIdentifier(menu, "id", activity.getPackageName());
            activity.onOptionsItemSelected(new RoboMenuItem(id));
            idle(activity, 3000);
        }
        ElMorroViewController reader = ElMorroViewController.getInstance();
        System.out.println("issue: " + (reader.getIssue() == null ? "none" : reader.getIssue().getIssueGuid()));
        System.out.println("vertical: " + reader.getCurrentIndex() + " of "
                + (reader.getIssue() == null ? 0 : reader.getIssue().getVerticals().size()));
        if (reader.getCurrentSlide() != null) {
            System.out.println("vertical id: " + reader.getCurrentSlide().getVerticalId());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "none"));
        screenshot(activity, dialog);
    }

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
     * Runs the main looper for millis of real time, letting background tasks finish, and draws a
     * frame of the window every 50 ms as the host would, so scrolls and animations advance.
     */
    static void idle(Activity activity, long millis) throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(frame);
        }
    }

    static void screenshot(BrandActivity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
