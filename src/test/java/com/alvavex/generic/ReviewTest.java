/*
 * Exercises the review mode of BrandActivity under the review-mode resource qualifiers, with the
 * publisher service serving the data folder on port 8090 for every test. Each test builds the
 * activity only as far as onCreate, and show() finishes the start and waits until an issue is on
 * screen. login() and openReview() work through the review dialog fragment. A successful login
 * opens the upload server on local port 8181, and request() then talks raw HTTP to that port with
 * multipart bodies built from head, the archive bytes and tail. Tests that log in click logout at
 * the end so that port 8181 is not left listening.
 */
package com.alvavex.generic;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ixvelia.alvavex.download.DownloadListener;
import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.download.DownloadOperation;
import com.ixvelia.alvavex.download.DownloadStatus;
import com.ixvelia.alvavex.download.ImportSource;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J17: review mode (the mcc999 resources) with its menu, login, upload server and help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999-w480dp-h800dp-port-mdpi")
public class ReviewTest {

    /**
     * Started before the activity in create() and stopped only after the activity is destroyed in
     * destroy().
     */
    private standin.PublisherService service;

    private ActivityController<BrandActivity> controller;

    private BrandActivity app;

    @Before
    public void create() throws Exception {
        service = standin.PublisherService.start(8090, new File("stubs/service/data"));
        // Only onCreate runs here, so the menu test can inspect the menu before any issue is
        // shown; show() runs the rest of the start.
        controller = Robolectric.buildActivity(BrandActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        app = controller.get();
    }

    @After
    public void destroy() {
        // The activity goes down before the service stops, so it never keeps running against a
        // closed port.
        controller.pause().stop().destroy();
        service.stop();
    }

    /** Runs the rest of the activity's start and idles until the issue shows. */
    private void show() throws Exception {
        // postCreate gets null because this start restores no saved state.
        controller.start().postCreate(null).resume().visible();
        StartApp.idleUntilShown(app);
    }

    @Test
    public void menuShowsReviewOnceAnIssueIsReadyAndHidesLibraryStoreShareHelpLive() throws Exception {
        Menu menu = new RoboMenu(app);
        app.onCreateOptionsMenu(menu);
        app.onPrepareOptionsMenu(menu);
        // Before show() no issue is loaded, so the review item must still be hidden.
        assertFalse(menu.findItem(R.id.menu_review).isVisible());
        show();
        // The menu is prepared again because item visibility is only recomputed in
        // onPrepareOptionsMenu.
        app.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_review).isVisible());
        assertTrue(menu.findItem(R.id.menu_review_help).isVisible());
        for (int id : new int[] {R.id.menu_library, R.id.menu_store, R.id.menu_share, R.id.menu_help, R.id.menu_live}) {
            assertFalse(menu.findItem(id).isVisible());
        }
    }

    @Test
    public void loginStartsTheUploadServerAndLogoutStopsIt() throws Exception {
        show();
        // A rejected password must show the error toast and must not open port 8181, which the
        // refused connection below checks.
        login("wrong");
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 8181).close());
        // Holding 8181 makes the upload server fail to bind; try-with-resources closes this socket
        // before the next login, so that login can bind.
        try (ServerSocket taken = new ServerSocket(8181)) {
            login("review123"); // no server can start, so the next opening offers the login again
        }
        login("review123");
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The password must not be the value of any entry in the app's preferences.
        assertFalse(app.getSharedPreferences("elmorro.prefs", 0).getAll().containsValue("review123"));
        // Connects only to prove that the upload server now listens; a refused connection would
        // throw and fail the test.
        new Socket("127.0.0.1", 8181).close();
        openReview().findViewById(R.id.logout_button).performClick();
        // After logout the port must refuse connections again.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 8181).close());
    }

    @Test
    public void uploadedArchiveIsImportedAndOpenedAndOtherMethodsAreRefused() throws Exception {
        show();
        login("review123");
        // request returns only the status line, so a GET is checked to be answered with 405
        // instead of being read as an upload.
        assertEquals("HTTP/1.1 405 Not allowed", request("GET / HTTP/1.1\r\n\r\n".getBytes(ISO_8859_1)));
        byte[] mib = Files.readAllBytes(new File("stubs/service/data/issues/issue2.mib").toPath());
        // Content-Length covers head, archive and tail exactly, so the whole body arrives as
        // declared.
        assertEquals("HTTP/1.1 200 OK", request(post(head.length + mib.length + tail.length), head, mib, tail));
        ElMorroViewController reader = ElMorroViewController.getInstance();
        // Polls up to 100 times with 100 ms of idling each, giving the import about 10 s to
        // replace the shown issue with issue2.
        for (int i = 0; i < 100 && !reader.getIssue().getIssueGuid().equals("com.alvavex.generic.issue2.1"); i++) {
            StartApp.idle(app, 100);
        }
        assertEquals("com.alvavex.generic.issue2.1", reader.getIssue().getIssueGuid());
        // Logging out stops the upload server so port 8181 is not left open after the test.
        openReview().findViewById(R.id.logout_button).performClick();
    }

    @Test
    public void anUploadCutShortIsNotImportedAndOneFillingTheFirstReadIsReceived() throws Exception {
        show();
        login("review123");
        List<DownloadStatus> imports = new ArrayList<>();
        // Records every status the download manager reports, so the test can show that the
        // cut-short upload starts no import at all.
        DownloadManager.getInstance().addListener(new DownloadListener() {
            public void onDownloadProgress(long downloaded, long total, long remaining) {}
            public void onImportProgress(long processed, long total) {}
            public void onStatusChanged(DownloadStatus status, DownloadOperation operation, String guid, String slug,
                    boolean interrupt, ImportSource source) {
                imports.add(status);
            }
        });
        byte[] mib = Files.readAllBytes(new File("stubs/service/data/issues/issue2.mib").toPath());
        // The header promises the whole archive, but only its first 10000 bytes follow and there
        // is no tail; shutdownOutput in request ends the stream early, and the server must answer
        // with this status line.
        assertEquals("HTTP/1.1 419 Not enough storage", request(post(head.length + mib.length + tail.length), head, Arrays.copyOf(mib, 10000)));
        StartApp.idle(app, 2000);
        // The failure must reach the user as an alert, and the empty list below shows that no
        // status change was reported.
        assertEquals("Download failed, please retry!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(List.of(), imports);
        // A file of 3.9 KB: the body's 4096 bytes come in one read that ends just after the closing boundary.
        byte[] small = Arrays.copyOf(mib, 4096 - head.length - tail.length);
        // Worked out: small is 4096 minus the lengths of head and tail, so head plus small plus
        // tail is exactly the 4096 bytes that post declares.
        assertEquals("HTTP/1.1 200 OK", request(post(4096), head, small, tail));
        StartApp.idle(app, 2000);
        openReview().findViewById(R.id.logout_button).performClick();
    }

    @Test
    public void reviewHelpShowsAddressAndPort() throws Exception {
        show();
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_review_help));
        StartApp.idle(app, 500);
        View help = ((DialogFragment) app.getSupportFragmentManager().findFragmentByTag("reviewHelpFragment")).getView();
        // The help dialog must show this build text.
        assertEquals("Version: 1.0", ((TextView) help.findViewById(R.id.build_text)).getText().toString());
        InetAddress address = null;
        // Picks the first non-loopback IPv4 address in enumeration order, which the help is
        // expected to show; with none, the IP view must be invisible and both texts empty.
        for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(net.getInetAddresses())) {
                address = address == null && a instanceof Inet4Address && !a.isLoopbackAddress() ? a : address;
            }
        }
        TextView ip = (TextView) help.findViewById(R.id.ip_text);
        assertEquals(address == null ? View.INVISIBLE : View.VISIBLE, ip.getVisibility());
        assertEquals(address == null ? "" : "IP: " + address.getHostAddress(), ip.getText().toString());
        assertEquals(address == null ? "" : "Port: 8181", ((TextView) help.findViewById(R.id.port_text)).getText().toString());
    }

    /**
     * Selects the review item, idles 500 ms so the dialog fragment tagged reviewFragment is shown,
     * and returns its content view.
     */
    private View openReview() throws Exception {
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_review));
        StartApp.idle(app, 500);
        return ((DialogFragment) app.getSupportFragmentManager().findFragmentByTag("reviewFragment")).getView();
    }

    /**
     * Fills the review dialog's login fields with a fixed address and the given password, clicks
     * login and idles 2 s so the result toast appears.
     */
    private void login(String password) throws Exception {
        View dialog = openReview();
        ((TextView) dialog.findViewById(R.id.login_input)).setText("reviewer@example.com");
        ((TextView) dialog.findViewById(R.id.password_input)).setText(password);
        dialog.findViewById(R.id.login_button).performClick();
        StartApp.idle(app, 2000);
    }

    /**
     * Shared by the Content-Type header in post and the delimiters in head and tail; all three
     * must match for the body to parse as multipart.
     */
    private static final String BOUNDARY = "------------------------4f1c0d9e8b7a6352";

    /**
     * Part headers of one form-data field named file, ending in the blank line after which the
     * archive bytes follow.
     */
    private final byte[] head = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"issue2.mib\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n").getBytes(ISO_8859_1);

    /**
     * Closing delimiter: a CRLF that ends the file bytes, then the boundary with the two trailing
     * dashes that end the multipart body.
     */
    private final byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(ISO_8859_1);

    /**
     * Request line and headers of a multipart POST whose Content-Length is the given body size,
     * ending in the blank line; the body goes in later parts.
     */
    private static byte[] post(int length) {
        return ("POST / HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=" + BOUNDARY
                + "\r\nContent-Length: " + length + "\r\n\r\n").getBytes(ISO_8859_1);
    }

    /**
     * Sends a request to the upload port in one write, as the desktop uploader does, ends the
     * sending and returns the status line.
     */
    private String request(byte[]... parts) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 8181)) {
            // The parts are joined first so they go out in a single write and not one write per
            // part.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (byte[] part : parts) {
                bytes.write(part);
            }
            socket.getOutputStream().write(bytes.toByteArray());
            // Half-closing sends end of stream to the server while the reply can still be read;
            // the cut-short upload test relies on this.
            socket.shutdownOutput();
            // Lets the main-thread work that the upload triggers run for 1 s before the reply is
            // read.
            StartApp.idle(app, 1000);
            // Reads only the first line; readLine gives null if the server closes without
            // answering.
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1)).readLine();
        }
    }
}
