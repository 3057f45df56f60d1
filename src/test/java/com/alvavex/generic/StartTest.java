package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.ixvelia.alvavex.renderer.ElMorroViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher imports and shows the bundled issue; the next start reopens where it was. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StartTest {

    @Test
    public void firstStartShowsBundledIssueAndNextStartReopensIt() throws Exception {
        ActivityController<BrandActivity> first = Robolectric.buildActivity(BrandActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        StartApp.idleUntilShown(first.get());
        ElMorroViewController reader = ElMorroViewController.getInstance();
        assertEquals("com.alvavex.generic.demo.1", reader.getIssue().getIssueGuid());
        assertEquals("cover", reader.getCurrentSlide().getVerticalId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        reader.showIndex(2);
        StartApp.idle(first.get(), 1000);
        first.pause().stop().destroy();

        // Started by an explicit intent, with no action.
        ActivityController<BrandActivity> second = Robolectric.buildActivity(BrandActivity.class, new Intent(first.get(), BrandActivity.class)).setup();
        StartApp.idleUntilShown(second.get());
        reader = ElMorroViewController.getInstance();
        assertEquals("com.alvavex.generic.demo.1", reader.getIssue().getIssueGuid());
        assertEquals("deck", reader.getCurrentSlide().getVerticalId());
    }
}
