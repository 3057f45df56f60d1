/*
 * Drives one vertical: a paged deck of slides plus an optional scrolling tower. setVertical
 * supplies the model, attachVertical binds the views, wires the shared touch and gesture handling
 * and builds the content, and unload tears it down. Paging and scrolling are kept in step: tower
 * offsets pick the deck page through transitions, deck page changes move the tower, and each
 * settle decides which media block auto-starts. The settle tasks and the gesture listener read and
 * write its package-private fields, and delayed work is posted on the host's handler.
 */
package com.ixvelia.alvavex.renderer;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.model.Block;
import com.ixvelia.alvavex.model.MediaBlock;
import com.ixvelia.alvavex.model.Slide;
import com.ixvelia.alvavex.model.Tower;
import com.ixvelia.alvavex.model.Transition;
import com.ixvelia.alvavex.model.Vertical;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class VerticalViewController implements ScrollListener, PageChangeListener
{
    /**
     * A single instance is reused for every page change, so it reads whatever currentPage and
     * previousPage hold when it finally runs.
     */
    private final Runnable deckSettleTask = new DeckSettleTask(this);
    TowerScrollView scrollView;
    DeckView deckView;
    ElMorroAbsoluteLayout contentLayout;
    ImageView bookmarkIcon;
    private final Activity activity;
    GestureDetector gestureDetector;
    final ElMorroViewController host;
    Vertical vertical;
    /**
     * Tower blocks in the order that snapToNearestObject scans them; filled by setVertical.
     */
    private Vector towerItems;
    /**
     * Media blocks keyed by string id. playMedia looks up that key, and the media loops stop,
     * reset or auto-start the values.
     */
    private Hashtable mediaItems;
    /**
     * Popup blocks keyed by id, used by showInteractive; empty until setVertical replaces it.
     */
    private Hashtable interactiveItems;
    /**
     * Created in attachVertical and reposted every 100 ms, either by itself or by the touch
     * listener, until the scroll offset holds still.
     */
    Runnable scrollSettleTask;
    /**
     * The offset seen at the previous settle poll; ScrollSettleTask compares each new read against
     * it.
     */
    int settleScrollY;
    /**
     * The page before the latest change, restored by DeckSettleTask when the deck does not end
     * snapped.
     */
    int previousPage;

    /**
     * A {@link MediaMetadataRetriever} instance for reading the titles of
     * started media.
     */
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

    /**
     * Pixels the tower must move before its visible views are recomputed, here and in
     * ScrollSettleTask.
     */
    final int scrollThreshold = 1250;
    /**
     * The offset at the last visible-view refresh. It is -1 after unload, which forces the next
     * scrollToOffset to refresh, and 0 after hideVertical.
     */
    int lastScrollOffset;

    /**
     * Zero-based deck page index; updatePageFromScroll derives it as slide order minus one.
     */
    int currentPage = 0;
    /**
     * True once the slide and tower views are built; unload sets it back to false.
     */
    public boolean active = false;
    private VerticalView verticalView;

    /**
     * Only the host and activity are bound here. attachVertical reads vertical through
     * initContent, so setVertical must run before it.
     */
    public VerticalViewController(ElMorroViewController host)
    {
        this.host = host;
        this.activity = this.host.getActivity();
        this.verticalView = null;
        this.active = false;

        this.mediaItems = new Hashtable();
        this.interactiveItems = new Hashtable();
    }

    public final void attachVertical(VerticalView view)
    {
        // Unloading first clears the old view's media and children before new ones are bound.
        if (verticalView != null)
        {
            unload();
        }
        this.verticalView = view;

        this.deckView = (DeckView) view.findViewById(ViewIds.deck);
        this.deckView.setPageListener(this);

        this.scrollView = (TowerScrollView) view.findViewById(ViewIds.towerScroll);
        this.scrollView.setScrollListener(this);

        this.contentLayout = (ElMorroAbsoluteLayout) view.findViewById(ViewIds.towerLayout);
        this.bookmarkIcon = (ImageView) view.findViewById(ViewIds.dogEar);

        // Created before the touch listener is attached, because a finger lift posts this task.
        this.scrollSettleTask = new ScrollSettleTask(this);

        this.gestureDetector = new GestureDetector(host.getActivity().getApplicationContext(),
                new VerticalGestureListener(this));
        this.gestureDetector.setIsLongpressEnabled(true);

        // The same listener goes on the tower, the deck and the activity's root layout, so a tap
        // anywhere feeds one gesture detector.
        VerticalTouchListener touchListener = new VerticalTouchListener(this);
        this.scrollView.setOnTouchListener(touchListener);
        this.deckView.setOnTouchListener(touchListener);

        RelativeLayout root = (RelativeLayout)this.activity.findViewById(ViewIds.rootLayout);
        root.setOnTouchListener(touchListener);

        initContent();

        // With no tower the scroll view is hidden, which also keeps hasScrollView false.
        if (vertical.getTower() == null)
        {
            this.scrollView.setVisibility(View.INVISIBLE);
        }

        if (vertical.getKnockbackColor() != null && vertical.getKnockbackColor().length() >= 0)
        {
            // The initial knockback alpha works out to zero, matching updateBackground at the top
            // of the tower where the multiplier is 0.
            int alpha = (int)(vertical.getKnockbackAlpha() * 0.0);
            contentLayout.setBackgroundColor(AppUtils
                    .parseColor(vertical.getKnockbackColor(), alpha, 0));
        }
    }

    /**
     * Builds deck slide views and tower views into the bound layouts, marks the controller active
     * and sets the view index to -1, the same value unload leaves.
     */
    public final void initContent()
    {
        if (vertical.getDeck() != null)
        {
            vertical.getDeck().createSlideViews(activity, deckView);
        }

        Tower tower = vertical.getTower();
        if (tower != null)
        {
            tower.createViews(activity, contentLayout, vertical);
        }
        this.active = true;
        verticalView.setIndex(-1);
    }

    /**
     * Replaces the model and takes its media, popup and tower-item collections. No view is touched
     * until attachVertical or reloadVertical runs.
     */
    public final void setVertical(Vertical vertical)
    {
        this.vertical = vertical;
        this.mediaItems = vertical.collectMediaBlocks();
        this.interactiveItems = vertical.collectPopupBlocks();
        this.towerItems = vertical.getTowerItems();
    }

    public final void unload()
    {
        if (this.verticalView != null)
        {
            // Media is stopped and reset before the views holding it are removed.
            resetAllMedia();
            vertical.clearFirstSlideThumbnail();

            if (vertical.getDeck() != null)
            {
                vertical.getDeck().hideSlideViews(activity, deckView);
            }

            Tower tower = vertical.getTower();
            if (tower != null)
            {
                tower.bindViews(activity, contentLayout);
            }

            this.active = false;

            if (vertical.getTower() != null)
            {
                // A tower hidden by a double tap is shown again, so the next build starts with it
                // visible.
                scrollView.setVisibility(View.VISIBLE);
            }
            // Runs while currentPage still holds the old page, so a non-zero page snaps the deck
            // back to 0 and posts the deck settle task.
            onPageSelected(0);
            scrollView.scrollTo(0, 0);

            currentPage = 0;
            // -1 makes the next scrollToOffset refresh the tower's visible views whatever the
            // distance.
            lastScrollOffset = -1;
            contentLayout.removeAllViews();
            deckView.removeAllViews();
            verticalView.setIndex(-1);
        }
    }

    /**
     * Processes a call to show an interactive object, given its id.
     *
     * @param interactiveId The id of the interactive object.
     * @return True if the object was found; false otherwise.
     */
    public final boolean showInteractive(String interactiveId)
    {
        if (interactiveItems == null)
        {
            return false;
        }

        Block item = (Block) interactiveItems.get(interactiveId);
        if (item == null)
        {
            return false;
        }

        // Flag bit 0x10 selects the popup form: flags 0x12 open a title-less dialog that closes on
        // an outside touch, while 0x02 only toggles the block in place.
        if ((item.getFlags() & 0x10) == 16)
        {
            ElMorroAbsoluteLayout articleLayout = new ElMorroAbsoluteLayout(
                    activity);
            item.layoutChildren(activity, articleLayout, true);
            item.showView();

            Dialog popupDialog = new Dialog(activity, StringIds.popupDialog);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setContentView(articleLayout);
            popupDialog.setCanceledOnTouchOutside(true);
            popupDialog.show();
        }
        else
        {
            item.toggleVisibility();
        }

        return true;
    }

    /**
     * Maps a display title to its file for every started media block, found as playMedia finds
     * it: under the issue's assets folder, then the vertical's. The title comes from the file's
     * metadata, or the block path if there is none. Blocks with equal titles overwrite each other.
     */
    public final HashMap collectMediaFiles()
    {
        HashMap map = new HashMap();
        if (mediaItems != null)
        {
            Iterator iterator = mediaItems.entrySet().iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                Map.Entry entry = (Map.Entry) iterator
                        .next();
                MediaBlock mediaBlock = (MediaBlock) entry.getValue();
                // Only blocks whose isInPlaylist is true are included.
                if (mediaBlock.isInPlaylist())
                {
                    File file = new File(ElMorroViewController.getInstance()
                            .getIssue().getDirectory() + File.separator
                            + "assets" + File.separator + mediaBlock.getPath());
                    if (!file.exists())
                    {
                        file = new File(ElMorroViewController.getInstance()
                                .getIssue().getDirectory() + File.separator
                                + "verticals" + File.separator + getVerticalId()
                                + File.separator + "assets" + File.separator
                                + mediaBlock.getPath());
                    }
                    metadataRetriever.setDataSource(file
                            .getAbsolutePath());
                    String title = metadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    if (title == null)
                    {
                        title = mediaBlock.getPath();
                        // Without a title, the last four characters of the path are cut off, so a
                        // path of clip.mp4 gives clip.
                        title = title.substring(0, title.length() - 4);
                    }
                    map.put(title, file);
                }
            } while (true);
        }
        return map;
    }

    /**
     * Rebuilds the tower's visible views for one screen height from the current offset. Callers
     * throttle it through scrollThreshold and lastScrollOffset.
     */
    final void updateTowerScroll()
    {
        Tower tower = vertical.getTower();

        if (tower != null)
        {
            int scrollOffset = scrollView.getScrollY();
            tower.updateVisibleViews(activity, contentLayout, scrollOffset,
                    host.getScreenHeight(), true);
        }
    }

    /**
     * Updates the deck's visible views for the current page.
     *
     * @param isVerticalInitialized Flag passed on to the deck.
     */
    void animateDeck(boolean isVerticalInitialized)
    {
        if (vertical.getDeck() != null)
        {
            vertical.getDeck().updateVisibleSlides(activity, deckView,
                    currentPage, true, isVerticalInitialized);
        }
    }

    /**
     * The page comes from the last transition, in tower order, whose block ends above the middle
     * of the screen. For example, with a screen of 1000 and scroll 2000 the limit is 2500, so a
     * block ending at 2400 counts and one ending at 2600 does not. The target slide's order minus
     * one gives the page; if nothing matches, the page stays 0.
     */
    final void updatePageFromScroll()
    {
        int screenHeight = host.getScreenHeight();
        int page = 0;
        double scrollBottom = scrollView.getScrollY() + screenHeight;

        Tower tower = vertical.getTower();
        if (tower != null)
        {
            Transition transition;
            for (Iterator<Transition> iterator = tower.getTransitions()
                    .iterator(); iterator.hasNext(); )
            {
                transition = iterator.next();
                if (transition.getBlock().getY()
                        + transition.getBlock().getAdjustedHeight()
                        < scrollBottom - (screenHeight / 2))
                {
                    String currentSlideId = transition.getToSlide();
                    Slide slide = vertical.getDeck().findSlide(
                            currentSlideId);
                    if (slide != null)
                    {
                        page = slide.getSlideOrder() - 1;
                    }
                }
            }
        }

        if (page != -1)
        {
            onPageSelected(page);
            onPageScrolled(page);
        }
    }

    /**
     * The knockback alpha fades in over the second half-screen of scroll. With a screen of 1000,
     * offsets up to 500 give 0, offset 750 gives 0.5 (a stored alpha of 200 becomes 100), and
     * offsets above 1000 give the full alpha.
     */
    private void updateBackground()
    {
        double currentPosition = scrollView.getScrollY();
        double screenHeight = host.getScreenHeight();
        double backgroundMultiplier;

        if (currentPosition > screenHeight / 2)
        {
            if (currentPosition > screenHeight)
            {
                backgroundMultiplier = 1.0;
            }
            else
            {
                backgroundMultiplier = (currentPosition - screenHeight / 2) / (screenHeight / 2);
            }
        }
        else
        {
            backgroundMultiplier = 0.0;
        }

        if (vertical.getKnockbackColor() != null && vertical.getKnockbackColor().length() >= 0)
        {
            int alpha = (int) (backgroundMultiplier * vertical.getKnockbackAlpha());
            contentLayout.setBackgroundColor(AppUtils
                    .parseColor(vertical.getKnockbackColor(), alpha, 0));
        }
    }

    /**
     * Smooth-scrolls to the first tower item, in towerItems order, whose top lies strictly between
     * scrollY-100 and scrollY+206 (table of contents) or half a screen below (otherwise). This is
     * the first match, not the closest.
     */
    final void snapToNearestObject()
    {
        int minY = scrollView.getScrollY() - 100;
        int maxY;
        if (vertical.isVerticalToc())
        {
            maxY = scrollView.getScrollY() + 206;
        }
        else
        {
            maxY = scrollView.getScrollY() + host.getScreenHeight() / 2;
        }

        Block nearestObject = null;
        Iterator listIterator = towerItems.iterator();

        int blockOrder;
        do
        {
            if (!listIterator.hasNext())
            {
                break;
            }
            Block currentBlock = (Block) listIterator.next();

            blockOrder = currentBlock.getY();
            if (blockOrder > minY && blockOrder < maxY)
            {
                nearestObject = currentBlock;
                break;
            }
        } while (true);

        if (nearestObject != null)
        {
            int orientation = host.getOrientation();
            int anchorOffset = 0;

            // blockOrder is reused here to hold the issue's page height.
            blockOrder = host.getIssue().getPageHeight();
            int screenHeight = host.getScreenHeight();
            int screenWidth = host.getScreenWidth();

            // The anchor offset lifts the target above the block top. With page height 1400, a
            // screen of 800 by 1200 and code 2, the offset is (1400-800)/2 = 300, so a block at y
            // 5000 scrolls to 4700. Code 1 uses the screen height unless the orientation is 1, and
            // any other code keeps the block top.
            switch (nearestObject.getAnchorCode())
            {
                case 1:
                    if (orientation != 1)
                    {
                        anchorOffset = (blockOrder - screenHeight) / 2;
                    }
                    else
                    {
                        anchorOffset = 0;
                    }
                    break;
                case 2:
                    anchorOffset = (blockOrder - Math.min(screenHeight, screenWidth)) / 2;
                    break;
                case 3:
                    anchorOffset = 0;
                    break;
            }

            scrollView.smoothScrollTo(0, nearestObject.getY() - anchorOffset);
        }
    }

    /**
     * Acts only when the tower follows the deck. The tower jumps, without animation, to the end of
     * the slide's transition, and a negative result leaves the scroll as it is. page must be a
     * valid slide index, since elementAt throws otherwise.
     */
    final void scrollToPage(int page)
    {
        if (vertical != null && vertical.getTower() != null && vertical.isTowerFollowsDeck())
        {
            Slide slide = (Slide) vertical.getDeck().getSlides().elementAt(
                    page);
            int transitionOffset = vertical.getTower().getTransitionEnd(
                    slide.getSlideId());
            if (transitionOffset >= 0)
            {
                scrollView.scrollTo(0, transitionOffset);
            }
        }
    }

    /**
     * Handles when a page is selected in the vertical's Deck.
     *
     * @param page The page that was selected.
     */
    @Override
    public final void onPageSelected(int page)
    {
        // Pages that are out of range or unchanged are ignored; selecting page 5 of a five-slide
        // deck does nothing.
        if (page < vertical.getDeck().getSlides().size() && page >= 0)
        {
            if (page != currentPage)
            {
                deckView.snapToScreen(page);

                if (page != currentPage)
                {
                    // The old page is kept so that DeckSettleTask, 300 ms later, can restore it if
                    // the deck did not end snapped.
                    previousPage = currentPage;
                    host.handler.postDelayed(deckSettleTask, 300L);

                    currentPage = page;
                }

                // Only a hidden tower is moved along here; a visible tower drives the page itself
                // through updatePageFromScroll.
                if (!hasScrollView())
                {
                    scrollToPage(page);
                }
            }
        }
    }

    /**
     * Only a tower whose double-tap setting is 1 can be hidden or shown. Hiding it switches
     * hit-testing, paging and background updates to deck-only behaviour through hasScrollView.
     */
    public final void toggleScrollView()
    {
        if (vertical.getTower() != null &&
                vertical.getTower().getDoubleTap() == 1)
        {
            if (scrollView.getVisibility() == View.VISIBLE)
            {
                scrollView.setVisibility(View.INVISIBLE);
            }
            else
            {
                scrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ignored when there is no tower, so hasScrollView cannot become true without one.
     */
    public final void setScrollViewVisible(boolean visible)
    {
        if (vertical.getTower() != null && scrollView != null)
        {
            if (visible)
            {
                scrollView.setVisibility(View.VISIBLE);
            }
            else
            {
                scrollView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Acts only on the host singleton, not on this controller. Closing also hides the action bar,
     * and opening does not check the long-press-only setting.
     */
    public static void toggleDrawer()
    {
        ElMorroViewController instance = ElMorroViewController.getInstance();
        if (instance.drawer.isOpened())
        {
            instance.closeDrawer();
            instance.setActionBarVisible(false);
        }
        else
        {
            instance.openDrawer();
        }
    }

    public final VerticalView getVerticalView()
    {
        return verticalView;
    }

    /**
     * The loop's update clause stops each block after the body has looked it up. Every entry is
     * stopped but, unlike in resetAllMedia, none is reset.
     */
    public final void stopAllMedia()
    {
        MediaBlock mediaBlock;
        for (Iterator iterator = mediaItems.keySet().iterator();
             iterator.hasNext();
             mediaBlock.stopMedia(true))
        {
            String mediaKey = (String) iterator.next();
            mediaBlock = (MediaBlock) mediaItems.get(mediaKey);
        }

    }

    /**
     * Handles when the vertical becomes visible to the user.
     */
    public final void showVertical()
    {
        // A table-of-contents vertical always animates and starts media. Any other vertical does
        // so only when its one-based order matches the host's current index, as with order 3 and
        // index 2. Event 2 starts the page's auto-start-2 block, then event 1 handles auto-start-1
        // blocks visible on screen.
        if (vertical.isVerticalToc())
        {
            animateDeck(true);
            updateTowerScroll();

            verticalView.setIndex(0);
            updateMediaStates(2);
            updateMediaStates(1);
        }
        else
        {
            if (vertical == null
                    || vertical.getVerticalOrder() - 1 != ElMorroViewController.getInstance()
                    .getCurrentIndex())
            {
                return;
            }
            animateDeck(true);
            updateTowerScroll();

            verticalView.setIndex(0);
            resetAllMedia();

            updateMediaStates(2);
            updateMediaStates(1);

            if (vertical.isDogEared())
                bookmarkIcon.setVisibility(View.VISIBLE);
            else
                bookmarkIcon.setVisibility(View.INVISIBLE);
        }

        if (vertical.getDeck() != null)
        {
            vertical.getDeck().scheduleFirstThumbnailHide(activity, deckView);
        }
    }

    public final void hideVertical()
    {
        // Runs only for a vertical that is not the current one; its slides and tower views are
        // refreshed with the visible flag set to false.
        if (vertical != null
                && vertical.getVerticalOrder() - 1 != ElMorroViewController
                .getInstance().getCurrentIndex())
        {
            verticalView.setIndex(1);

            if (vertical.getDeck() != null)
            {
                vertical.getDeck().updateVisibleSlides(activity, deckView,
                        this.currentPage, false, false);
            }

            Tower tower = vertical.getTower();
            if (tower != null)
            {
                int scrollOffset = scrollView.getScrollY();
                tower.updateVisibleViews(activity, contentLayout,
                        scrollOffset, host.getScreenHeight(), false);
            }

            // Reset to the top, so the distance checks in scrollToOffset and ScrollSettleTask
            // measure from offset 0.
            lastScrollOffset = 0;
        }
    }

    public final String getVerticalId()
    {
        return vertical != null ? vertical.getVerticalId() : "";
    }

    /**
     * True only with a model, a tower and a visible scroll view, so a tower hidden by a double tap
     * counts as absent. scrollView must be bound whenever the model has a tower.
     */
    public final boolean hasScrollView()
    {
        return vertical != null && vertical.getTower() != null &&
                scrollView.getVisibility() == View.VISIBLE;
    }

    public final int getScrollOffset()
    {
        return scrollView == null ? 0 : scrollView
                .getScrollY();
    }

    /**
     * Negative offsets and an unbound scroll view are ignored, and offset 0 uses fullScroll
     * upward. With a visible tower, the page and background follow the new offset. Media states
     * always update.
     */
    public final void scrollToOffset(int offset)
    {
        if (scrollView != null && offset >= 0)
        {
            if (offset == 0)
            {
                scrollView.fullScroll(View.FOCUS_UP);
            }
            else
            {
                scrollView.scrollTo(0, offset);
            }

            if (hasScrollView())
            {
                updatePageFromScroll();
                updateBackground();
                // The snap runs only if the scroll view actually landed on the requested offset.
                if (scrollView.getScrollY() == offset)
                {
                    snapToNearestObject();
                }
            }

            updateMediaStates(1);

            // A lastScrollOffset below 0, as left by unload, forces the refresh. Otherwise, from 0
            // a move to 1300 refreshes and a move to 1200 does not.
            if (Math.abs(lastScrollOffset - scrollView.getScrollY()) > scrollThreshold
                    || lastScrollOffset < 0)
            {
                updateTowerScroll();
                lastScrollOffset = scrollView.getScrollY();
            }
        }
    }

    public final int getCurrentPage()
    {
        return currentPage;
    }

    /**
     * With a visible tower, a named tower block wins; failing that, the anchor is looked up as a
     * deck page and the tower moves to that slide, falling back to page 0. Without a visible
     * tower, the deck selects the found page or 0, updates the HUD dot and scrolls the tower if it
     * follows the deck.
     */
    public final void navigateTo(String anchor)
    {
        if (vertical != null && anchor != null)
        {
            if (hasScrollView())
            {
                int offset = vertical.getTower()
                        .getBlockTopByName(anchor);

                if (offset >= 0)
                {
                    scrollToOffset(offset);
                }
                else
                {
                    int page = vertical.getDeck().findPageIndex(
                            anchor);

                    if (page >= 0)
                    {
                        scrollToPage(page);
                    }
                    else
                    {
                        scrollToPage(0);
                    }
                }
            }
            else
            {
                int page = 0;

                int selectedPage = vertical.getDeck().findPageIndex(anchor);

                if (selectedPage >= 0)
                {
                    page = selectedPage;
                }

                onPageSelected(page);
                onPageScrolled(page);

                scrollToPage(page);
            }
        }
    }

    /**
     * Event 1 scans media in the table's iteration order for the first auto-start-1 block visible
     * at the current page and scroll window. Event 2 picks the first auto-start-2 block on the
     * current page. Any other event value starts nothing.
     */
    final void updateMediaStates(int event)
    {
        MediaBlock currentMediaBlock = null;
        boolean isScrollViewVisible;
        int scrollY;
        int scrollBottom;

        if (event == 1)
        {
            Iterator iter = mediaItems.values().iterator();
            mediaLoop:
            while (iter.hasNext())
            {
                MediaBlock mediaBlock = (MediaBlock) iter.next();

                // The offsets are read once per block. With no scroll view the window is 0 to 0
                // and the tower counts as hidden.
                if (scrollView != null)
                {
                    scrollY = scrollView.getScrollY();
                    scrollBottom = scrollY + host.getScreenHeight();
                    isScrollViewVisible = scrollView.getVisibility() ==
                            View.VISIBLE;
                }
                else
                {
                    scrollY = 0;
                    scrollBottom = 0;
                    isScrollViewVisible = false;
                }

                // The first visible block with auto-start mode 1 is started
                // after the loop.
                switch (mediaBlock.getAutoStart())
                {
                    // A visible auto-start-1 block ends the scan. If it is not yet loaded, all
                    // media is reset first so that only it plays.
                    case 1:
                        if (mediaBlock.isVisibleAt(currentPage, scrollY,
                                scrollBottom, isScrollViewVisible))
                        {
                            currentMediaBlock = mediaBlock;
                            if (!mediaBlock.isLoaded())
                            {
                                resetAllMedia();
                            }
                            break mediaLoop;
                        }
                        break;
                    // A visible auto-start-2 block is left playing, with a reset only when it is
                    // not loaded, and it skips the check below.
                    case 2:
                        if (mediaBlock.isVisibleAt(currentPage, scrollY,
                                scrollBottom, isScrollViewVisible))
                        {
                            if (!mediaBlock.isLoaded())
                            {
                                resetAllMedia();
                            }
                            continue;
                        }
                        break;
                    default:
                        break;
                }

                // Any other loaded block, including an auto-start-1 block out of view, resets all
                // media, not just itself.
                if (mediaBlock.getAutoStart() != 2 && mediaBlock.isLoaded())
                {
                    resetAllMedia();
                }
            }
        }
        else if (event == 2)
        {
            Iterator iter = mediaItems.values().iterator();
            while (iter.hasNext())
            {
                MediaBlock mediaBlock = (MediaBlock) iter.next();

                // isScrollViewVisible is reused here as the auto-start-2 flag.
                isScrollViewVisible = mediaBlock.getAutoStart() == 2;
                if (isScrollViewVisible && mediaBlock.matchesPage(currentPage))
                {
                    currentMediaBlock = mediaBlock;
                    resetAllMedia();
                    break;
                }
            }
        }

        if (currentMediaBlock != null)
        {
            currentMediaBlock.startMedia();
        }
    }

    final void resetAllMedia()
    {
        MediaBlock mediaBlock;
        if (mediaItems != null)
        {
            // Each block is stopped in the body and reset in the loop's update clause, so a stop
            // always comes before a reset. A null table is skipped.
            for (Iterator iterator = mediaItems.keySet().iterator(); iterator.hasNext(); mediaBlock.reset())
            {
                String mediaKey = (String) iterator.next();
                mediaBlock = (MediaBlock) mediaItems.get(mediaKey);
                mediaBlock.stopMedia(true);
            }

        }
    }

    /**
     * Unknown keys return false without touching playback. Every other block is stopped before the
     * requested one is handled.
     */
    public final boolean playMedia(String mediaKey)
    {
        boolean mediaFound = false;
        MediaBlock mediaBlock;
        String key;
        if (mediaItems.containsKey(mediaKey))
        {
            String path;
            for (Iterator iterator = mediaItems.keySet().iterator(); iterator
                    .hasNext(); )
            {
                key = (String) iterator.next();
                if (!key.equals(mediaKey))
                {
                    ((MediaBlock) mediaItems.get(key)).stopMedia(true);
                }
            }

            mediaBlock = (MediaBlock) mediaItems.get(mediaKey);
            // Paths starting with http are passed on as they are. Other paths are looked up under
            // the issue's assets and then the vertical's assets, and false is returned if neither
            // file exists.
            if (mediaBlock.getPath().substring(0, 4).equals("http"))
            {
                path = mediaBlock.getPath();
            }
            else
            {

                File mediaFile = new File(ElMorroViewController.getInstance()
                        .getIssue().getDirectory() + File.separator
                        + "assets" + File.separator + mediaBlock.getPath());

                if (!mediaFile.exists())
                {
                    if (vertical == null)
                    {
                        Logger.d("VerticalViewController",
                                "openMediaLink - currentVertical is not set!!!");
                        mediaFound = false;
                        return mediaFound;
                    }

                    mediaFile = new File(ElMorroViewController.getInstance()
                            .getIssue().getDirectory() + File.separator
                            + "verticals" + File.separator + vertical.getVerticalId() +
                            File.separator + "assets" + File.separator +
                            mediaBlock.getPath());
                    if (!mediaFile.exists())
                    {
                        mediaFound = false;
                        return mediaFound;
                    }
                }

                path = mediaFile.getAbsolutePath();
            }
            // Type 0 toggles inline video, 1 shows a sized video, 2 shows full-screen video and 3
            // toggles audio. Any other type does nothing but still returns true.
            switch (mediaBlock.getType())
            {
                case 0:
                    mediaBlock.toggleVideo(activity);
                    break;

                case 1:
                    ElMorroViewController.getInstance().showVideo(path,
                            mediaBlock.getMediaWidth(), mediaBlock.getMediaHeight());
                    break;

                case 2:
                    ElMorroViewController.getInstance().showFullscreenVideo(path,
                            mediaBlock.getHideMediaAtEnd());
                    break;

                case 3:
                    mediaBlock.toggleAudio(activity);
                    break;
            }
            mediaFound = true;
        }
        return mediaFound;
    }

    /**
     * Lays out the deck's elements and re-applies the tower's layout params on the bound views;
     * each part is skipped when the model lacks a deck or a tower.
     */
    public final void releaseViews()
    {
        if (vertical != null && vertical.getDeck() != null)
        {
            vertical.getDeck().layoutElements(deckView);
        }

        if (vertical != null && vertical.getTower() != null)
        {
            vertical.getTower().applyLayoutParams(contentLayout);
        }
    }

    /**
     * Only moves the HUD's page dot; callers pair it with onPageSelected.
     */
    @Override
    public final void onPageScrolled(int pageNumber)
    {
        host.getHud().highlightDot(pageNumber);
    }

    /**
     * Unloads and rebuilds the same model into the same views. It loads the first-slide thumbnail
     * if missing and shows the first slide, and the view index ends at 2, unlike the -1 left by
     * initContent.
     */
    public final void reloadVertical()
    {
        unload();

        if (vertical.getDeck() != null)
        {
            vertical.getDeck().createSlideViews(activity, deckView);

            if (!vertical.hasFirstSlideThumbnail())
            {
                vertical.loadFirstSlideThumbnail();
            }

            vertical.getDeck().showFirstSlide(activity, deckView);
        }

        Tower tower = vertical.getTower();
        if (tower != null)
        {
            tower.createViews(activity, contentLayout, vertical);
        }

        this.active = true;
        verticalView.setIndex(2);
    }

    public final void clearVerticalState()
    {
        vertical.clearFirstSlideThumbnail();
    }

    public final void hideScrollbar()
    {
        if (scrollView != null)
        {
            scrollView
                    .setVerticalScrollBarEnabled(false);
        }
    }

    public final void showScrollbar()
    {
        if (scrollView != null)
        {
            scrollView.setVerticalScrollBarEnabled(true);
        }
    }

    /**
     * Only the knockback background follows each scroll step; paging and media wait for the settle
     * poll.
     */
    @Override
    public final void onScrolled()
    {
        if (hasScrollView())
        {
            updateBackground();
        }
    }

}
