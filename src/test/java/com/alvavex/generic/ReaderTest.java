/*
 * Drives the demo issue through the activity as a user would and checks the reader's page, dialogs
 * and started intents after each step. page() names the position as vertical id and page index, so
 * moves among the cover, tower and deck verticals are checked by name. Coordinates assume the
 * 480x800 portrait screen from the Config qualifiers; only the rotation test turns to landscape.
 * Tests that need the account or the network start the publisher service first.
 */
package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.model.Vertical;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The reader jobs (J2-J6, J11-J14, J19), driven through the activity, its menu and touches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class ReaderTest extends ReaderBase {
    static Object dot(ViewGroup dots, int i) {
        // The dot's bitmap object is returned so dots can be compared by identity: the current
        // page's dot uses a different bitmap from the rest.
        return ((android.graphics.drawable.BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap();
    }

    @Test
    public void pagingBySwipesEdgeTapsTowerDeckAndTwoFingerSectionJumps() throws Exception {
        start();
        swipeLeft();
        assertEquals("tower/0", page());
        // A vertical drag on the tower scrolls it instead of changing page.
        touch("240", "600", "240", "500", "240", "400", "240", "300", "240", "200");
        assertTrue(reader.getCurrentSlide().getScrollOffset() > 0);
        // A tap at the right edge moves to the next vertical; the one at the left edge further
        // down moves back.
        touch("470", "400");
        assertEquals("deck/0", page());
        // The deck pages vertically, so the same drag turns deck/0 into deck/1.
        touch("240", "700", "240", "600", "240", "500", "240", "400", "240", "300");
        assertEquals("deck/1", page());
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.page_indicator);
        assertEquals(3, dots.getChildCount());
        assertNotSame(dot(dots, 0), dot(dots, 1));
        // The three dots are the deck's pages: the middle one marks deck/1 and the outer two share
        // one bitmap.
        assertSame(dot(dots, 0), dot(dots, 2));
        touch("10", "400");
        assertEquals("tower/0", page());

        // Two fingers flung right jump to the section break before: from the tower to the cover.
        swipeLeft();
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Each row holds an action, a pointer count and an x. ORing 0x100 puts pointer index 1
        // into the action's index bits, so the second finger goes down and up inside the first
        // finger's down and up.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1, 100}, {MotionEvent.ACTION_POINTER_DOWN | 0x100, 2, 100}, {MotionEvent.ACTION_MOVE, 2, 200},
            {MotionEvent.ACTION_MOVE, 2, 300}, {MotionEvent.ACTION_MOVE, 2, 400}, {MotionEvent.ACTION_POINTER_UP | 0x100, 2, 400}, {MotionEvent.ACTION_UP, 1, 400}};
        for (int[] step : steps) {
            MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            ids[1].id = 1;
            // Both fingers share x, moving from 100 to 400, one at y 300 and one at y 500.
            at[0].x = at[1].x = step[2];
            at[0].y = 300;
            at[1].y = 500;
            // After the coordinates come meta state, button state, x and y precision of 1, then
            // zero device id, edge flags, source and flags.
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], step[1], ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            StartApp.idle(activity, 50);
        }
        // The jump animates, so the page is read only after a longer idle.
        StartApp.idle(activity, 1500);
        assertEquals("cover/0", page());
    }

    @Test
    public void drawerOpensByTapOrLongPressAndItsSeekBarAndScrubberJump() throws Exception {
        start();
        touch("240", "300");
        assertTrue(reader.drawer.isOpened());
        // Seven touches at one point form a press held in place, which toggles the drawer as the
        // single tap did.
        touch("240", "300", "240", "300", "240", "300", "240", "300", "240", "300", "240", "300", "240", "300");
        assertFalse(reader.drawer.isOpened());
        touch("240", "300", "240", "300", "240", "300", "240", "300", "240", "300", "240", "300", "240", "300");
        assertTrue(reader.drawer.isOpened());

        tap(activity.findViewById(R.id.seek_bar), 0.98f);
        android.widget.Gallery scrubber = (android.widget.Gallery) activity.findViewById(R.id.scrubber);
        // A tap near the seek bar's right end selects the last of three scrubber items and the
        // label reads 3/3. The page stays on the cover until the scrubber itself is tapped.
        assertEquals(2, scrubber.getSelectedItemPosition());
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.position_label)).getText().toString());
        assertEquals("cover/0", page());
        tap(scrubber, 0.5f);
        assertEquals("deck/0", page());
    }

    @Test
    public void hotspotsShowPopupOpenBrowserWebViewAndMailAndFollowArticleLinks() throws Exception {
        start();
        // The popup is the first view in the second child of the first deck slide of vertical 0,
        // and stays hidden until its hotspot is touched.
        ViewGroup slide = (ViewGroup) ((ViewGroup) reader.getSlide(0).getVerticalView().findViewById(R.id.deck)).getChildAt(0);
        View popup = ((ViewGroup) slide.getChildAt(1)).getChildAt(0);
        assertFalse(popup.isShown());
        touch("130", "480");
        assertTrue(popup.isShown());

        touch("350", "480");
        // The external link asks first; its positive button starts a VIEW intent with the URL.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8090/", browser.getDataString());

        touch("130", "590");
        // This hotspot shows the page in an embedded web fragment inside a dialog, and back closes
        // it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("embeddedwebFragment"));
        dialog().onBackPressed();
        StartApp.idle(activity, 500);
        assertNull(dialog());

        touch("350", "590");
        // The mail hotspot starts a chooser whose EXTRA_INTENT holds the send intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", mail.getType());
        assertEquals("reader@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        touch("130", "700");
        assertEquals("deck/1", page());
    }

    @Test
    public void dogEarIsKeptAndTheBookmarksListJumpsToIt() throws Exception {
        start();
        // A tap in the top-right corner dog-ears the cover; it is read back from IssueDatabase, so
        // the mark is stored, not only drawn.
        touch("470", "10");
        Vertical cover = (Vertical) IssueDatabase.getInstance().getIssue("com.alvavex.generic.demo.1").getVerticals().get(0);
        assertTrue(cover.isDogEared());
        swipeLeft();
        swipeLeft();
        menu("menu_bookmarks");
        // The row at y 168 of the bookmarks list is the cover's; choosing it jumps there and
        // closes the dialog.
        touch("200", "168");
        assertEquals("cover/0", page());
        assertNull(dialog());
        controller.pause();
    }

    @Test
    public void tableOfContentsLinksNavigate() throws Exception {
        start();
        menu("menu_table_of_contents");
        touch("100", "400");
        assertEquals("tower/0", page());
        assertNull(dialog());
    }

    @Test
    public void aboutShowsVersionsAndDeviceIdAndResetOpensTheAppSettings() throws Exception {
        start();
        menu("menu_about");
        String about = ((TextView) dialog().findViewById(R.id.about_text)).getText().toString();
        assertTrue(about, about.contains("1.0.1") && about.contains(com.ixvelia.alvavex.util.AppUtils.getDeviceId(activity)));
        // Negative, then positive on the latest dialog, takes the reset path to the system's app
        // details screen for this package, with a toast.
        click(AlertDialog.BUTTON_NEGATIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.alvavex.generic", settings.getDataString());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void liveOpensTheAccountsLiveUrlOrTellsItIsOffline() throws Exception {
        startWithService();
        menu("menu_live");
        assertEquals("http://127.0.0.1:8090/pages/live", shadowOf(activity).getNextStartedActivity().getDataString());
        // With no active network the same item starts nothing and shows a dialog; the first intent
        // was already taken, so the null reflects this press alone.
        shadowOf((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu("menu_live");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(dialog());
    }

    @Test
    public void helpOpensTheHelpIssue() throws Exception {
        start();
        openIssue2();
        assertEquals("com.alvavex.generic.issue2.1", reader.getIssue().getIssueGuid());
        menu("menu_help");
        // Help switches from issue2 back to the demo issue.
        assertEquals("com.alvavex.generic.demo.1", reader.getIssue().getIssueGuid());
    }

    @Test
    public void shareIsOfferedAndSendsTheScreenshot() throws Exception {
        startWithService();
        android.content.pm.ResolveInfo mailer = new android.content.pm.ResolveInfo();
        mailer.activityInfo = new android.content.pm.ActivityInfo();
        mailer.activityInfo.packageName = "mailer";
        mailer.activityInfo.name = "Send";
        // An activity answering a plain-text send is registered before the menu is built, and the
        // share item is then visible.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailer);
        RoboMenu options = new RoboMenu(activity);
        activity.onCreateOptionsMenu(options);
        activity.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.menu_share).isVisible());
        menu("menu_share");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The screenshot goes out as a JPEG file, which must not be empty.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void rotationRelaysTheReaderOutOnTheSamePage() throws Exception {
        start();
        swipeLeft();
        swipeLeft();
        touch("240", "700", "240", "600", "240", "500", "240", "400", "240", "300");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        StartApp.idle(activity, 1500);
        assertEquals(800, reader.issueView.getWidth());
        // The deck is vertical index 2, each vertical one landscape width wide: 2 × 800 = 1600,
        // and deck/1 survives the relayout.
        assertEquals(1600, reader.issueView.getScrollX());
        assertEquals("deck/1", page());
    }

    @Test
    public void syncingAnArticleAsksThenReloadsItFromItsArchive() throws Exception {
        startWithService();
        openIssue2();
        Object synced = reader.getIssue();
        menu("menu_library");
        // The library list is found under the second child of the content frame, and its first
        // row's button is tapped.
        ViewGroup issues = (ViewGroup) StartApp.find(((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(1), android.widget.ListView.class);
        tap(issues.getChildAt(0).findViewById(R.id.issue_button), 0.5f);
        assertEquals(activity.getString(R.string.sync_message), shadowOf((AlertDialog) dialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        StartApp.idle(activity, 5000);
        assertEquals("com.alvavex.generic.issue2.1", reader.getIssue().getIssueGuid());
        // The GUID is still issue2's but the issue object is new, so it was reloaded from the
        // archive rather than kept.
        assertNotSame(synced, reader.getIssue());
    }
}
