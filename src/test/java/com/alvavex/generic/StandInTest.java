/*
 * Base of the tests against the publisher service on port 8090. Before each test it resets the
 * app's singletons and serves the data folder. After each test it destroys every activity the test
 * started and stops the service. start() records each controller in started so end() can tear it
 * down, and waits until an issue shows. dataWithIssue2 and issue2() build changed data that
 * serve() can switch to, and the other helpers read library rows, the showing alert, dialog
 * buttons and the service's state.
 */
package com.alvavex.generic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.PublisherService;

/**
 * Base of the tests against the publisher-service stand-in: each test gets the stand-in on its
 * data folder (or a copy the test changed) and its started activities are ended afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public abstract class StandInTest {
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    static final File DATA = new File("stubs/service/data");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Null once serve(null) has stopped it.
     */
    PublisherService service;
    /**
     * Every controller that start() built, in order; it is never cleared, so end() checks
     * isDestroyed to skip controllers already torn down.
     */
    final List<ActivityController<BrandActivity>> started = new ArrayList<>();

    @Before
    public void startService() throws IOException {
        // Reset first so the activity a test starts binds fresh singletons.
        newProcess();
        serve(DATA);
    }

    /**
     * Also called mid-test to go offline; a second call skips destroyed activities, and with
     * service already null it stops nothing.
     */
    @After
    public void end() throws IOException {
        for (ActivityController<BrandActivity> c : started) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        newProcess();
        serve(null);
    }

    /**
     * The app's singletons as a new process has them, whatever tests ran before in this JVM: no
     * download manager bound to an earlier activity, no reader listeners of ended activities.
     */
    static void newProcess() {
        // Reflection writes private statics: a null instance makes the next getInstance build a
        // new manager, and an empty set drops listeners of earlier activities.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ElMorroViewController.class, "listeners", new HashSet<>());
    }

    /** Serves data (null: stops the stand-in). */
    void serve(File data) throws IOException {
        // Stopping first frees port 8090 before the new instance binds it.
        if (service != null) service.stop();
        service = data == null ? null : PublisherService.start(8090, data);
    }

    BrandActivity start(Intent intent) throws InterruptedException {
        // setup() runs the whole lifecycle up to visible before the wait for the issue.
        ActivityController<BrandActivity> c = Robolectric.buildActivity(BrandActivity.class, intent).setup();
        started.add(c);
        StartApp.idleUntilShown(c.get());
        return c.get();
    }

    BrandActivity start() throws InterruptedException {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** The session token a sign-in in My Account would have stored. */
    static void signIn(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("elmorro.prefs", 0).edit()
                .putString("session_token", token).commit();
    }

    static String state() throws IOException {
        // Reads the service's /state endpoint whole, as UTF-8 text.
        return new String(new URL("http://127.0.0.1:8090/state").openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A copy of the stand-in's data with the archive of issue2 replaced. */
    File dataWithIssue2(byte[] archive) throws IOException {
        Path copy = temp.newFolder().toPath();
        // The walk is pre-order, so a folder comes before its files. The root maps to copy itself,
        // which exists and is skipped. Each other folder does not exist yet, and Files.copy
        // creates it as an empty folder before its files are copied in.
        try (var files = Files.walk(DATA.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = copy.resolve(DATA.toPath().relativize(p).toString());
                if (!Files.isDirectory(to)) Files.copy(p, to);
            }
        }
        // Files.write truncates the copied issue2.mib and puts the given archive in its place.
        Files.write(copy.resolve("issues/issue2.mib"), archive);
        return copy.toFile();
    }

    /** issue2's archive with another mib-version, after padding random bytes of the given size. */
    static byte[] issue2(String mibVersion, int padding) throws IOException {
        // Changes only the text mib-version="4.0" in issue.xml; String.replace leaves the entry
        // unchanged if that text is absent.
        return issue2(padding, "issue.xml", "mib-version=\"4.0\"", "mib-version=\"" + mibVersion + "\"");
    }

    /** issue2's archive after padding, its entries' text changed by edits: entry, text, replacement... */
    static byte[] issue2(int padding, String... edits) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(DATA, "issues/issue2.mib")));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Seed 1 gives the same padding bytes on every run, so equal arguments give equal
            // archives.
            byte[] pad = new byte[padding];
            new Random(1).nextBytes(pad);
            // The padding entry always comes first, even at size 0, before all of issue2's
            // entries.
            out.putNextEntry(new ZipEntry("assets/padding.bin"));
            out.write(pad);
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // edits is read as triples of entry name, text to find and replacement; every
                // triple naming this entry is applied in order.
                for (int i = 0; i < edits.length; i += 3) {
                    if (e.getName().equals(edits[i])) {
                        data = new String(data, StandardCharsets.UTF_8).replace(edits[i + 1], edits[i + 2]).getBytes(StandardCharsets.UTF_8);
                    }
                }
                // Only the name is carried over, so each entry is written with ZipOutputStream's
                // default compression.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
        return bytes.toByteArray();
    }

    /** The row of a library or store list that shows this title. */
    static View row(ViewGroup list, String title) {
        // Searches only the rows the list currently has as child views, so a title scrolled out of
        // view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (title.contentEquals(((TextView) v.findViewById(R.id.issue_title)).getText())) return v;
        }
        return null;
    }

    /** The message of the alert dialog showing last, or null. */
    static String alert() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /**
     * Clicks the given button of the latest dialog, such as AlertDialog.BUTTON_POSITIVE, then runs
     * the main looper until idle so the click's handlers finish.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
