/*
 * Checks that a start of BrandActivity syncs the account, issues and purchase state with the
 * publisher service. It also checks what later starts show when the service is gone or rejects the
 * session token. Both tests start the activity through StandInTest, which serves the unchanged
 * data folder on port 8090.
 */
package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.IssueState;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** J10: the start syncs config, entitlements and issues with the service, and keeps them offline. */
public class ServiceSyncTest extends StandInTest {

    @Test
    public void startSyncsWithTheServiceAndAStartOfflineShowsWhatItKept() throws Exception {
        BrandActivity activity = start();
        StartApp.idle(activity, 1000);
        assertEquals("Generic", AppSettings.getInstance().getAccount().getTitle());
        assertNotNull(AppSettings.getInstance().getIssue("com.alvavex.generic.demo.1"));
        // state() reads the service's own record of requests; the sync must have cleared purchases
        // there.
        assertTrue(state().contains("\"type\":\"purchases_cleared\""));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_library));
        StartApp.idle(activity, 1000);
        assertNotNull(row((ListView) activity.findViewById(R.id.library_list), "Issue Two"));
        // end() destroys the activity and stops the service, so the second start below runs with
        // nothing listening on 8090 and can show only what the app kept.
        end();

        activity = start();
        StartApp.idle(activity, 1000);
        assertEquals("Generic", AppSettings.getInstance().getAccount().getTitle());
        // Still listed under its GUID, the downloaded demo issue is no upgrade.
        assertEquals(IssueState.ISSUE_STATE_DOWNLOADED, AppSettings.getInstance().getIssue("com.alvavex.generic.demo.1").getState());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_library));
        StartApp.idle(activity, 1000);
        ListView library = activity.findViewById(R.id.library_list);
        assertNotNull(row(library, "Demo issue"));
        // Issue Two was listed while the service answered; offline it must be gone, while the kept
        // demo issue stays.
        assertNull(row(library, "Issue Two"));
    }

    @Test
    public void aSessionTokenTheServiceRejectsOpensMyAccount() throws Exception {
        BrandActivity activity = start();
        StartApp.idle(activity, 1000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MyAccountFragment"));
        // Stores the token directly in preferences, as a sign-in would have, before the restart.
        signIn("token-gone");
        // Destroyed here and not through end(), so the service keeps running; end() later skips
        // this controller because it is already destroyed.
        started.get(0).pause().stop().destroy();

        activity = start();
        StartApp.idle(activity, 1000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MyAccountFragment"));
    }
}
