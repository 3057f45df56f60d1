package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.generic.billing.StoreStandIn;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.IssueState;
import com.ixvelia.alvavex.store.StoreRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** J8: the store lists the available issues; only a purchase the store reports makes one BOUGHT. */
public class StoreTest extends StandInTest {
    static final String ISSUE2 = "com.alvavex.generic.issue2.1";

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi") // a tablet: the grid
    public void aPurchaseTheStoreReportsMakesTheIssueBought() throws Exception {
        BrandActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_store));
        StartApp.idle(activity, 2000);
        GridView store = activity.findViewById(R.id.store_grid);
        View issue2 = row(store, "Issue Two");
        assertEquals("The second issue, sold in the store.", ((TextView) issue2.findViewById(R.id.issue_subtitle)).getText().toString());
        // The store thumbnail from the stand-in (120x200), not the placeholder.
        assertEquals(200, ((BitmapDrawable) ((ImageView) issue2.findViewById(R.id.issue_cover)).getDrawable()).getBitmap().getHeight());

        issue2.findViewById(R.id.buy_button).performClick();
        StartApp.idle(activity, 2000);
        assertEquals(IssueState.ISSUE_STATE_AVAILABLE, AppSettings.getInstance().getIssue(ISSUE2).getState());

        ((StoreStandIn) StoreRegistry.getManager()).reportPurchased(activity, "issue2");
        StartApp.idle(activity, 3000);
        assertTrue(state().contains("\"type\":\"purchase\",\"at\""));
        assertEquals(IssueState.ISSUE_STATE_BOUGHT, AppSettings.getInstance().getIssue(ISSUE2).getState());
        assertNull(row(store, "Issue Two"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_library));
        StartApp.idle(activity, 1000);
        assertNotNull(row((GridView) activity.findViewById(R.id.library_grid), "Issue Two"));
    }
}
