package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.model.Block;
import com.ixvelia.alvavex.renderer.ElMorroViewController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J9: VIEW intents download or import issues; failures and too-new archives show their dialogs. */
public class DownloadTest extends StandInTest {

    /** The running activity gets a VIEW intent, as the host hands it a link (singleTask). */
    void view(String uri) throws InterruptedException {
        ActivityController<BrandActivity> c = started.get(started.size() - 1);
        c.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).resume();
        StartApp.idle(c.get(), 3000);
    }

    @Test
    public void aFailedDownloadAndABadArchiveShowTheirDialogs() throws Exception {
        serve(dataWithIssue2("not an archive".getBytes()));
        signIn("token-alice");
        start();
        view("http://127.0.0.1:8090/content/no-such-issue");
        assertEquals("The issue could not be downloaded. Please try again later.", alert());
        view("http://127.0.0.1:8090/content/issue2");
        assertEquals("The issue could not be imported.", alert());
    }

    @Test
    public void fileAndContentIntentsImportAndATooNewArchiveShowsTheVersionDialog() throws Exception {
        BrandActivity activity = start();
        File tooNew = temp.newFile("new.mib");
        Files.write(tooNew.toPath(), issue2("4.4", 0));
        view(Uri.fromFile(tooNew).toString());
        assertEquals("This issue needs a newer reader. This reader supports issue versions up to 4.3.", alert());

        Uri content = Uri.parse("content://downloads/issue2.mib");
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(issue2("4.0", 0)));
        view(content.toString());
        assertEquals("com.alvavex.generic.issue2.1", ElMorroViewController.getInstance().getIssue().getIssueGuid());
        // A block element without attributes has no style; its row is written all the same.
        assertTrue(new Block().insert(IssueDatabase.getInstance().getDatabase()) > 0);
    }
}
