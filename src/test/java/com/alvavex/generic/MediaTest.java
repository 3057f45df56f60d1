/*
 * Drives media hotspots, auto-started video, the playlist dialog and the My Account web page, and
 * checks the players and dialogs they leave behind. media() picks a MediaBlock by id from the
 * third vertical. field() reads the private players held by a block or by the playlist dialog, so
 * tests see MediaPlayer state rather than widget state. Every clip reports two seconds, as set in
 * ReaderBase.start, and the playlist timings rely on that.
 */
package com.alvavex.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvelia.alvavex.model.Block;
import com.ixvelia.alvavex.model.MediaBlock;
import com.ixvelia.alvavex.model.PageImage;
import com.ixvelia.alvavex.model.Slide;
import com.ixvelia.alvavex.model.Vertical;
import com.ixvelia.alvavex.model.VideoView;
import com.ixvelia.alvavex.renderer.ElMorroAbsoluteLayout;
import com.ixvelia.alvavex.renderer.PopupVideoFrameController;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** Media hotspots and auto-start (J4), the playlist (J15) and My Account (J16). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class MediaTest extends ReaderBase {

    MediaBlock media(String id) {
        // Only index 2, the third vertical, is searched for the id.
        return (MediaBlock) ((Vertical) reader.getIssue().getVerticals().get(2)).collectMediaBlocks().get(id);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own runtime class, so a field inherited from
        // a superclass is not found and NoSuchFieldException is thrown.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void mediaHotspotsPlayInlineInADialogFullscreenAndAsAudio() throws Exception {
        start();
        // Two left swipes reach the third vertical, which holds the media hotspots.
        swipeLeft();
        swipeLeft();
        touch("240", "380");
        VideoView inline = (VideoView) StartApp.find(reader.getCurrentSlide().getVerticalView(), VideoView.class);
        assertTrue(inline.isPlaying());
        touch("240", "380");
        assertFalse(inline.isPlaying());
        // Released, the view has no prepared player left for a surface change to start.
        inline.release();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(inline).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // The callbacks are fired directly with a zero-sized change, as the host would on a
            // surface change; the test relies on none of them throwing.
            callback.surfaceChanged(holder, 0, 0, 0);
        }

        // This hotspot opens the clip in a dialog, the one at 130,600 opens it as a full-screen
        // fragment, and back closes each before the next touch.
        touch("350", "600");
        assertTrue(((android.widget.VideoView) StartApp.find(dialog().getWindow().getDecorView(), android.widget.VideoView.class)).isPlaying());
        dialog().onBackPressed();
        StartApp.idle(activity, 500);
        touch("130", "600");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("full-screen-video"));
        dialog().onBackPressed();
        StartApp.idle(activity, 500);

        // Dragging up from y 700 to 300 scrolls the vertical, so the audio hotspot comes under
        // 240,600.
        touch("240", "700", "240", "600", "240", "500", "240", "400", "240", "300");
        touch("240", "600");
        // Audio state is read from the block's private player, since no widget reports it.
        assertTrue(((MediaPlayer) field(media("tone"), "mediaPlayer")).isPlaying());
        // A remote clip is handed to the player as its URL.
        media("tone").stopMedia(true);
        // The path changes only after the player is stopped, so the next toggle sets the player up
        // again from the new path.
        media("tone").setPath("http://127.0.0.1:8090/tone.mp3");
        media("tone").toggleAudio(activity);
        // toDataSource builds the same key the shadow player stores, so equality means the URL
        // string reached the player unchanged.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8090/tone.mp3"), shadowOf((MediaPlayer) field(media("tone"), "mediaPlayer")).getDataSource());
    }

    @Test
    public void aPausedFrameOverlayShowsItsFrameAlone() throws Exception {
        start();
        File assets = new File(reader.getIssue().getDirectory(), "verticals/deck/assets");
        // Two numbered copies of deck1.png give the overlay frame files to load; the overlay is
        // then pointed at the first one.
        Files.copy(new File(assets, "deck1.png").toPath(), new File(assets, "deck1.0.png").toPath());
        Files.copy(new File(assets, "deck1.png").toPath(), new File(assets, "deck1.1.png").toPath());
        Slide slide = (Slide) ((Vertical) reader.getIssue().getVerticals().get(2)).getDeck().getSlides().get(0);
        PageImage overlay = (PageImage) ((Block) slide.getBlocks().get(0)).getBlockContents().get(0);
        overlay.setPath("deck1.0.png");
        overlay.setType(2);
        ElMorroAbsoluteLayout layout = new ElMorroAbsoluteLayout(activity);
        // Frame 1 is shown into a new, empty layout, so exactly one child means that frame alone
        // was added.
        overlay.showFrame(activity, layout, 1, 0, 0);
        StartApp.idle(activity, 500);
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void autoStartedSizedVideoPlaysInThePopupVideoActivity() throws Exception {
        start();
        // The block is changed before the swipes, so auto-start sees these values when the
        // vertical comes into view.
        media("clipdialog").setAutoStart(2);
        media("clipdialog").setPosX(200);
        media("clipdialog").setPosY(100);
        media("clipdialog").setMediaHeight(600);
        swipeLeft();
        swipeLeft();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupVideoFrameController.class.getName(), popup.getComponent().getClassName());
        // The width comes from the block itself; only its height was set here.
        assertEquals(320, popup.getIntExtra("mediaWidth", 0));
        PopupVideoFrameController player = Robolectric.buildActivity(PopupVideoFrameController.class, popup).setup().get();
        StartApp.idle(player, 500);
        assertTrue(((android.widget.VideoView) player.findViewById(R.id.video_view)).isPlaying());
        // The box is kept on the 480x800 screen: moved left to fit its width, its height kept.
        AbsoluteLayout.LayoutParams box = (AbsoluteLayout.LayoutParams) player.findViewById(R.id.video_view).getLayoutParams();
        // Worked through: x 200 plus width 320 reaches 520, past the 480-pixel width, so x becomes
        // 480 - 320 = 160; y 100 plus height 600 is 700, inside 800, so y stays.
        assertEquals("160,100,320,600", box.x + "," + box.y + "," + box.width + "," + box.height);
    }

    @Test
    public void playlistPlaysPausesSeeksAndMovesOnToTheNextTrack() throws Exception {
        start();
        RoboMenu options = new RoboMenu(activity);
        // Both callbacks run, as the framework would call them, before the item's visibility is
        // read.
        activity.onCreateOptionsMenu(options);
        activity.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.menu_playlist).isVisible());
        menu("menu_playlist");
        ListView tracks = (ListView) dialog().findViewById(R.id.playlist_list);
        assertEquals("tone", ((TextView) tracks.getChildAt(0).findViewById(R.id.playlist_item_title)).getText().toString());
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        // After 1.1 s of the two-second clip, the labels read 0:02 for the length and 0:01 for the
        // position.
        StartApp.idle(activity, 1100);
        MediaPlayer player = (MediaPlayer) field(com.ixvelia.alvavex.playlist.PlaylistDialog.getInstance(), "player");
        assertTrue(player.isPlaying());
        assertEquals("0:02", ((TextView) dialog().findViewById(R.id.playlist_duration)).getText().toString());
        assertEquals("0:01", ((TextView) dialog().findViewById(R.id.playlist_position)).getText().toString());

        dialog().findViewById(R.id.playlist_play_toggle).performClick();
        assertFalse(player.isPlaying());
        android.widget.SeekBar seek = (android.widget.SeekBar) dialog().findViewById(R.id.playlist_seek_bar);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand; 50
        // lands at 1000 ms, half the two-second clip.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        StartApp.idle(activity, 200);
        assertEquals(1000, player.getCurrentPosition());
        dialog().findViewById(R.id.playlist_next).performClick();
        // After next, the player is playing again below the 1000 ms the seek had reached.
        StartApp.idle(activity, 2500);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);

        // A track that cannot be read leaves the player stopped, the toggle showing play.
        File tone = (File) reader.getMapping().get("tone");
        // The shadow player throws IOException when this file is set as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tone.getAbsolutePath()), new IOException());
        dialog().findViewById(R.id.playlist_next).performClick();
        // The toggle is read at once after the failed next, with no idle.
        assertFalse(((ToggleButton) dialog().findViewById(R.id.playlist_play_toggle)).isChecked());

        // A track kept in the issue's own assets folder is listed from there, as playMedia finds it.
        File shared = new File(reader.getIssue().getDirectory(), "assets/tone.mp3");
        shared.getParentFile().mkdirs();
        // renameTo is asserted because a failed move would leave the check below looking at the
        // old place.
        assertTrue(tone.renameTo(shared));
        // collectMediaFiles on slide 2 must now map the id to the file under the issue's assets
        // folder.
        assertEquals(shared.getAbsoluteFile(), ((File) reader.getSlide(2).collectMediaFiles().get("tone")).getAbsoluteFile());
    }

    @Test
    public void myAccountOpensForSubscribersAndOnAnInvalidSessionAndItsLinksSetClearTheTokenAndClose() throws Exception {
        // The token is committed to the app's preferences before start, so the app starts signed
        // in.
        RuntimeEnvironment.getApplication().getSharedPreferences("elmorro.prefs", 0).edit().putString("session_token", "token-bob").commit();
        startWithService();
        RoboMenu options = new RoboMenu(activity);
        activity.onCreateOptionsMenu(options);
        activity.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.menu_manage_subscriptions).isVisible());
        menu("menu_manage_subscriptions");
        WebView page = (WebView) dialog().findViewById(R.id.account_web_view);
        String device = AppUtils.getDeviceId(activity);
        // The page URL carries the session token and the id from AppUtils.getDeviceId.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:8090/account?session_token=token-bob&hardware_id=" + device));
        android.webkit.WebViewClient links = shadowOf(page).getWebViewClient();
        // Each app-scheme link returns true, so the web view does not load it. Logout clears the
        // token, login takes the token from its last path part and reloads the page with it, and
        // close dismisses the dialog.
        assertTrue(links.shouldOverrideUrlLoading(page, "alvavex://myaccountview/logout"));
        assertNull(AppSettings.getInstance().getSessionToken());
        assertTrue(links.shouldOverrideUrlLoading(page, "alvavex://myaccountview/login/token-alice"));
        assertEquals("token-alice", AppSettings.getInstance().getSessionToken());
        assertEquals("http://127.0.0.1:8090/account?session_token=token-alice&hardware_id=" + device, shadowOf(page).getLastLoadedUrl());
        assertTrue(links.shouldOverrideUrlLoading(page, "alvavex://myaccountview/close"));
        StartApp.idle(activity, 2000);
        assertNull(dialog());

        // The session ends on the service: the entitlements check opens My Account by itself.
        AppSettings.getInstance().setSessionToken("token-gone");
        // Two seconds of idle are enough for the check to fail on the unknown token and show the
        // fragment.
        StartApp.idle(activity, 2000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MyAccountFragment"));
        assertNotNull(dialog());
    }
}
