/*
 * Delivers VIEW intents to the running activity and checks the dialog or issue that results. The
 * sources are downloads from the publisher service or from a local HTTP server, and imports from
 * file and content URIs. view() is the common path and needs start() to have run first, because it
 * takes the last controller in started. Archives come from issue2, built with a version or with
 * text edits. Success is read from the reader's current issue GUID or the issue database.
 */
package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixvelia.alvavex.database.IssueDatabase;
import com.sun.net.httpserver.HttpServer;
import com.ixvelia.alvavex.model.Block;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J9: VIEW intents download or import issues; failures and too-new archives show their dialogs. */
public class DownloadTest extends StandInTest {

    /** The running activity gets a VIEW intent, as the host hands it a link (singleTask). */
    void view(String uri) throws InterruptedException {
        ActivityController<BrandActivity> c = started.get(started.size() - 1);
        // Pause, new intent, resume is the sequence a running singleTask activity goes through
        // when a link reaches it; the three-second idle lets the download or import finish.
        c.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).resume();
        StartApp.idle(c.get(), 3000);
    }

    @Test
    public void aFailedDownloadAndABadArchiveShowTheirDialogs() throws Exception {
        serve(dataWithIssue2("not an archive".getBytes()));
        signIn("token-alice");
        start();
        // An unknown path fails at the download; issue2 downloads but its bytes are not an
        // archive, so it fails at the import.
        view("http://127.0.0.1:8090/content/no-such-issue");
        assertEquals("The issue could not be downloaded. Please try again later.", alert());
        view("http://127.0.0.1:8090/content/issue2");
        assertEquals("The issue could not be imported.", alert());
    }

    @Test
    public void batchesThatKeepFailingAfterTheProbesFailTheDownload() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8092), 0);
        server.createContext("/", x -> {
            // Only a single range reaching far past the file counts as a probe and gets 206 with a
            // 100-byte length; every other range request gets 500, so no batch ever succeeds.
            boolean probe = "bytes=0-10000000".equals(x.getRequestHeaders().getFirst("Range"));
            boolean redirect = x.getRequestURI().getPath().equals("/content/issue");
            x.getResponseHeaders().add(redirect ? "Location" : "Content-Range", redirect ? "http://127.0.0.1:8092/files/issue" : "bytes 0-99/100");
            // A length of -1 sends no body; the content path always answers 302 to the files path.
            x.sendResponseHeaders(redirect ? 302 : probe ? 206 : 500, -1);
            x.close();
        });
        server.start();
        try {
            start();
            view("http://127.0.0.1:8092/content/issue");
            assertEquals("The issue could not be downloaded. Please try again later.", alert());
        } finally {
            // stop(0) frees port 8092 even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void fileAndContentIntentsImportAndUnsupportedVersionsShowTheVersionDialog() throws Exception {
        BrandActivity activity = start();
        File unsupported = temp.newFile("new.mib");
        for (String version : new String[] {"4.4", "4.10", "2.9"}) {
            Files.write(unsupported.toPath(), issue2(version, 0));
            view(Uri.fromFile(unsupported).toString());
            // 4.10 is rejected as well, so the version is not read as a decimal, where it would
            // equal 4.1.
            assertEquals("This issue needs a newer reader. This reader supports issue versions up to 4.3.", alert());
        }
        // The rejected archives leave the demo issue showing.
        assertEquals("com.alvavex.generic.demo.1", ElMorroViewController.getInstance().getIssue().getIssueGuid());

        Uri content = Uri.parse("content://downloads/issue2.mib");
        // The shadow resolver hands these bytes to the app when it opens the content URI.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(issue2("4.0", 0)));
        view(content.toString());
        assertEquals("com.alvavex.generic.issue2.1", ElMorroViewController.getInstance().getIssue().getIssueGuid());
        // A block element without attributes has no style; its row is written all the same.
        assertTrue(new Block().insert(IssueDatabase.getInstance().getDatabase()) > 0);
    }

    @Test
    public void anArchiveWithADocumentTypeNoBrandAndSlicedImagesImports() throws Exception {
        start();
        File archive = temp.newFile("plain.mib");
        String img = "<img src=\"story1.png\" x=\"0\" y=\"0\" width=\"480\" height=\"800\"/>";
        // After the 0, the arguments come in threes: an archive entry, a text in it and its
        // replacement. They add a DOCTYPE before the root element, empty the brand and double the
        // story image under a second file name.
        Files.write(archive.toPath(), issue2(0, "issue.xml", "<issue ", "<!DOCTYPE issue SYSTEM \"issue.dtd\">\n<issue ",
                "issue.xml", "<brand>Generic</brand>", "<brand/>",
                "verticals/story/vertical.xml", img, img + img.replace("story1.png", "story1_1.png")));
        view(Uri.fromFile(archive).toString());
        assertEquals("com.alvavex.generic.issue2.1", ElMorroViewController.getInstance().getIssue().getIssueGuid());
        try (Cursor sliced = IssueDatabase.getInstance().getDatabase().rawQuery(
                "SELECT path FROM image WHERE isSliced = 1", null)) {
            // Both image rows, the original and the added one, must be stored as sliced.
            assertEquals(2, sliced.getCount());
        }
    }
}
