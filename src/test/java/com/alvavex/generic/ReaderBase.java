/*
 * Shared base for the reader tests. start builds the launcher activity, waits until it is shown
 * and keeps its controller, activity and reader singleton in fields that the other helpers act on.
 * touch, swipeLeft and tap become StartApp.touch calls on the top window, and dialog and click
 * work on the latest dialog still showing. Tests that need the publisher service call
 * startWithService, and stopService shuts it down after each test.
 */
package com.alvavex.generic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.File;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the launcher as StartApp does and drives it: touches, menu items, dialog buttons. */
abstract class ReaderBase {
    ActivityController<BrandActivity> controller;
    BrandActivity activity;
    ElMorroViewController reader;
    /**
     * Set only by startWithService and null otherwise, which stopService checks.
     */
    standin.PublisherService service;

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
    }

    void start() throws Exception {
        // The host plays any clip as 2 s of media, as in StartApp.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        controller = Robolectric.buildActivity(BrandActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        StartApp.idleUntilShown(activity);
        reader = ElMorroViewController.getInstance();
    }

    void startWithService() throws Exception {
        // The service starts before the activity so the app's first requests find it; it serves
        // the data folder in place, not a copy.
        service = standin.PublisherService.start(8090, new File("stubs/service/data"));
        start();
        StartApp.idle(activity, 2000);
    }

    /** Opens issue2's archive from another app, as a VIEW intent delivered to the running app. */
    void openIssue2() throws Exception {
        controller.pause();
        // getAbsoluteFile gives Uri.fromFile a full path, since the data folder is relative to the
        // working directory.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new File("stubs/service/data/issues/issue2.mib").getAbsoluteFile())));
        controller.resume();
        StartApp.idle(activity, 5000);
    }

    /** Touches the window, or the dialog showing, through its decor view (see StartApp.touch). */
    void touch(String... xy) throws Exception {
        StartApp.touch(activity, StartApp.top(activity), xy);
    }

    void swipeLeft() throws Exception {
        // Four points at y 400 from x 400 down to 100: a leftward drag across most of the
        // 480-pixel screen.
        touch("400", "400", "300", "400", "200", "400", "100", "400");
    }

    void menu(String name) throws Exception {
        StartApp.menu(activity, name);
    }

    String page() {
        return reader.getCurrentSlide().getVerticalId() + "/" + reader.getCurrentSlide().getCurrentPage();
    }

    /**
     * Needs an AlertDialog showing, since dialog() returns null otherwise; the half-second idle
     * lets the button's effect land.
     */
    void click(int button) throws Exception {
        ((AlertDialog) dialog()).getButton(button).performClick();
        StartApp.idle(activity, 500);
    }

    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it counts only while showing; after a
        // close this returns null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a view of the window at a fraction of its width, at its middle height. */
    void tap(View view, float across) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Worked example: a view at x 0 and 480 wide, tapped at 0.98, gives x 470.4; the float and
        // int sums are passed as text.
        touch("" + (at[0] + view.getWidth() * across), "" + (at[1] + view.getHeight() / 2));
    }
}
