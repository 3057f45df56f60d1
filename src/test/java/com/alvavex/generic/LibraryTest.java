/*
 * Walks the library list through a full download. The cover loads from the service, and a
 * confirmed download is paused by tapping its row mid-transfer, resumed to the end and opened.
 * Afterwards, rows of already downloaded issues open them directly. Holding the service's lock
 * keeps its redirect waiting, so the row tap reliably lands while the issue downloads; the other
 * steps rely on fixed idle times.
 */
package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.IssueState;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** J7: the library lists the issues with covers; download, pause, resume and open from it. */
public class LibraryTest extends StandInTest {

    @Test
    public void libraryDownloadsPausesResumesAndOpensIssues() throws Exception {
        byte[] archive = issue2("4.0", 600000);
        serve(dataWithIssue2(archive));
        signIn("token-alice"); // Alice owns issue2
        BrandActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_library));
        StartApp.idle(activity, 2000);
        ListView list = activity.findViewById(R.id.library_list);
        View issue2 = row(list, "Issue Two");
        // The cover from the stand-in (240x400), not the placeholder.
        assertEquals(400, ((BitmapDrawable) ((ImageView) issue2.findViewById(R.id.issue_cover)).getDrawable()).getBitmap().getHeight());

        // The issue's button on a row not yet downloaded asks for confirmation before anything
        // starts.
        issue2.findViewById(R.id.issue_button).performClick();
        assertEquals("Download this issue now?", alert());
        // The stand-in answers the content URL under its own lock: while the test holds it, the
        // download waits for its redirect, so the tap lands on the downloading row.
        synchronized (service) {
            press(DialogInterface.BUTTON_POSITIVE);
            // Idles the main looper for at most four seconds of wall time until the issue's state
            // becomes downloading; if it never does, the loop just ends and the later assertions
            // fail.
            for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end
                    && AppSettings.getInstance().getIssue("com.alvavex.generic.issue2.1").getState() != IssueState.ISSUE_STATE_DOWNLOADING; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Tapping the row mid-download pauses the transfer, as the partial file and the Resume
            // label checked below show.
            row(list, "Issue Two").performClick();
        }
        StartApp.idle(activity, 2000);
        File partial = new File(activity.getFilesDir(), "issue.mib.tmp");
        // The paused download keeps what it received: a non-empty temporary file shorter than the
        // whole archive.
        assertTrue(partial.length() > 0 && partial.length() < archive.length);
        Button resume = row(list, "Issue Two").findViewById(R.id.issue_button);
        assertEquals("Resume", resume.getText().toString());

        resume.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        StartApp.idle(activity, 3000);
        // Resuming runs to the end of the archive before the open prompt appears.
        assertEquals("The issue has been downloaded. Open it now?", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        StartApp.idle(activity, 2000);
        assertEquals("com.alvavex.generic.issue2.1", ElMorroViewController.getInstance().getIssue().getIssueGuid());
        // Opening an issue closes the library, so its list is gone from the activity.
        assertNull(activity.findViewById(R.id.library_list));
        // The service records a completion event with a timestamp.
        assertTrue(state().contains("\"type\":\"download_complete\",\"at\""));

        // A downloaded issue opens from its row and the library closes.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_library));
        StartApp.idle(activity, 1000);
        row((ListView) activity.findViewById(R.id.library_list), "Demo issue").performClick();
        StartApp.idle(activity, 2000);
        assertEquals("com.alvavex.generic.demo.1", ElMorroViewController.getInstance().getIssue().getIssueGuid());
        assertNull(activity.findViewById(R.id.library_list));

        // With no issue shown, a downloaded issue opens from its row too.
        ElMorroViewController.getInstance().clear();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_library));
        StartApp.idle(activity, 1000);
        row((ListView) activity.findViewById(R.id.library_list), "Issue Two").performClick();
        StartApp.idle(activity, 2000);
        assertEquals("com.alvavex.generic.issue2.1", ElMorroViewController.getInstance().getIssue().getIssueGuid());
    }
}
