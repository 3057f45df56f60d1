/*
 * Runs one scripted reading session per analytics backend and checks what that backend recorded.
 * Every test goes through run, which copies the service data into a fresh folder, rewrites
 * config.json to name the backend and clears the static AnalyticsManager instance. It then starts
 * the service and the activity and drives the same page changes, video play and menu item before
 * destroying the activity. The Flurry, Google and a_2 checks read static call logs, which persist
 * across tests and must be cleared before run. The Localytics check reads the SQLite file the app
 * wrote.
 */
package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixvelia.alvavex.analytics.AnalyticsManager;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.util.a_2;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/** J18: the backend the service's config names hears of the start, page changes and a menu screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class AnalyticsTest {

    /**
     * Each test gets a new root, so the copies in run never meet files from an earlier test;
     * Files.copy would fail on an existing target.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void flurryGetsSessionPagesAndSharedArticle() throws Exception {
        // The call log is static and outlives each test, so it is emptied before the session that
        // is checked.
        FlurryAgent.calls.clear();
        run("flurry", R.id.menu_share);
        String calls = FlurryAgent.calls.toString();
        assertTrue(calls, calls.startsWith("[onStartSession(generic-local-key)"));
        assertTrue(calls, calls.contains("a(Article Viewed, {"));
        // The second vertical was read for ten minutes (Time keeps whole seconds).
        assertTrue(calls, calls.matches("(?s).*a\\(Article Viewed, \\{article=[^,]*, duration=60[01][,}].*"));
        assertTrue(calls, calls.contains("a(Article Shared, {"));
        // The 62 is not the clip's ten-minute length set in run; it is close to the one minute the
        // clock moved while the clip played.
        assertTrue(calls, calls.contains("a(Video Played, {duration=62, "));
        assertTrue(calls, calls.endsWith("onEndSession()]"));
    }

    @Test
    public void localyticsKeepsSessionScreensAndEventsInTheDatabase() throws Exception {
        BrandActivity app = run("localytics", R.id.menu_about);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("sessions.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // stringForQuery reads the first row and throws if there is none, so this fails unless a
        // session with the configured key was closed by the destroy in run.
        assertEquals("generic-local-key", DatabaseUtils.stringForQuery(db, "SELECT app_key FROM sessions WHERE closed_at IS NOT NULL", null));
        // group_concat joins every row's name with commas, so the single name means the menu
        // dialog was the only screen row; the page changes were not stored as screens.
        assertEquals("About Dialog", DatabaseUtils.stringForQuery(db, "SELECT group_concat(name) FROM screens", null));
        // In SQLite, count(*) > 0 yields 1 or 0, so any number of Article Viewed rows above zero
        // passes.
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) > 0 FROM events WHERE name = 'Article Viewed'", null));
        db.close();
    }

    @Test
    public void omnitureTrackerGetsPageView() throws Exception {
        a_2.calls.clear();
        run("omniture", R.id.menu_about);
        String calls = a_2.calls.toString();
        assertTrue(calls, calls.startsWith("[a_2(), n() ah="));
    }

    @Test
    public void googleTrackerGetsSessionAndPageView() throws Exception {
        GoogleAnalyticsTracker.calls.clear();
        run("google", R.id.menu_about);
        String calls = GoogleAnalyticsTracker.calls.toString();
        assertTrue(calls, calls.startsWith("[startNewSession(UA-00000000-1), a(APPLICATION_EVENT/"));
        assertTrue(calls, calls.contains("), a(/"));
        assertTrue(calls, calls.endsWith("b(), d()]"));
    }

    /**
     * Serves the stand-in's data with config.json naming the backend, starts the app (analytics
     * starts once a process, so the last test's manager is dropped), reads the second vertical for
     * ten minutes, plays the third's inline video for a minute, selects the menu item and ends the app.
     */
    private BrandActivity run(String backend, int menuId) throws Exception {
        File data = folder.getRoot();
        for (File file : new File("stubs/service/data").listFiles(File::isFile)) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        Path config = new File(data, "config.json").toPath();
        // config.json names localytics as shipped, so this swaps in the requested backend and is a
        // no-op for the Localytics test.
        Files.writeString(config, Files.readString(config).replace("\"localytics\"", "\"" + backend + "\""));
        Field instance = AnalyticsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the private static field to null through reflection lets the manager the app
        // creates next read this test's config.
        instance.set(null, null);
        standin.PublisherService service = standin.PublisherService.start(8090, data);
        try {
            ActivityController<BrandActivity> app = Robolectric.buildActivity(BrandActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            StartApp.idleUntilShown(app.get());
            // Waits at most 50 rounds of 100 ms, about five seconds of looper time, and stops as
            // soon as the manager exists.
            for (int i = 0; i < 50 && AnalyticsManager.getInstance() == null; i++) {
                StartApp.idle(app.get(), 100);
            }
            ElMorroViewController.getInstance().showIndex(1);
            StartApp.idle(app.get(), 500);
            // Only the shadow clock moves, so the time on index 1 comes out as ten minutes when
            // showIndex(2) ends it.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
            ElMorroViewController.getInstance().showIndex(2);
            StartApp.idle(app.get(), 500);
            // The clip reports 600000 ms, ten minutes, so it is still playing when the second
            // touch at the same point stops it a minute later.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
            StartApp.touch(app.get(), StartApp.top(app.get()), "240", "380");
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            StartApp.touch(app.get(), StartApp.top(app.get()), "240", "380");
            app.get().onOptionsItemSelected(new RoboMenuItem(menuId));
            StartApp.idle(app.get(), 500);
            // Destroying the activity ends the analytics session; the activity is still returned
            // for its database path.
            app.pause().stop().destroy();
            return app.get();
        } finally {
            service.stop();
        }
    }
}
