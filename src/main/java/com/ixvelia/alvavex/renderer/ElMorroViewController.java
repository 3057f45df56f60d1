/*
 * Drives the issue reader screen as one shared controller: create builds it from a fragment's
 * views, and getInstance hands that object to the rest of the app. loadIssue checks an issue
 * model, sizes the page area from the screen metrics, and builds one VerticalViewController per
 * vertical, while showSlide and updateSlideStates keep the current vertical and its neighbours
 * loaded as the reader moves. Links, issue selection and downloads go through handleLink,
 * selectIssue and downloadIssue, and outcomes reach ReaderCallback listeners held in a static set.
 * saveState writes the reader position to shared preferences, and restoreState reads it back and
 * posts delayed runnables to reselect the page.
 */
package com.ixvelia.alvavex.renderer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixvelia.alvavex.AnimResourceIds;
import com.ixvelia.alvavex.Config;
import com.ixvelia.alvavex.DimenIds;
import com.ixvelia.alvavex.DrawableIds;
import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.TextIds;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.analytics.AnalyticsManager;
import com.ixvelia.alvavex.database.IssueDatabase;
import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.download.MibImporter;
import com.ixvelia.alvavex.model.ClickableArea;
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.model.Slide;
import com.ixvelia.alvavex.model.Vertical;
import com.ixvelia.alvavex.playlist.PlaylistDialog;
import com.ixvelia.alvavex.renderer.myaccount.MyAccountDialog;
import com.ixvelia.alvavex.renderer.webview.WebViewDialog;
import com.ixvelia.alvavex.reviewer.ReviewDialog;
import com.ixvelia.alvavex.reviewer.ReviewHelpDialog;
import com.ixvelia.alvavex.service.Account;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.service.Issue;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;
import com.ixvelia.alvavex.util.PackageNames;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public final class ElMorroViewController {
  /**
   * Static, so registered callbacks outlive any single controller: create replaces the instance
   * but leaves this set alone. Being a HashSet, it ignores duplicate listeners and notifies them
   * in no fixed order.
   */
  private static Set listeners = new HashSet();
  /**
   * Set only by create and never reset to null here, so isCreated stays true even after clear.
   */
  private static ElMorroViewController instance = null;
  /**
   * Centring offsets computed by updateMetrics from the screen size and the issue's page size,
   * clamped at zero. They keep their last values, initially 0, while no issue is loaded.
   */
  private int marginTop;
  private int marginLeft;
  private int orientation;
  /**
   * Screen size in pixels from the default display; updateMetrics takes a device-dependent amount
   * off the height only.
   */
  private int screenWidth;
  private int screenHeight;
  /**
   * Holds the single "file" property written by setReviewFile and read by logReview.
   */
  private Properties reviewProperties;
  private ArrayList thumbnails;
  /**
   * Start time of the article now on screen; trackArticleViewed measures its duration from here,
   * so it must be set before that runs.
   */
  private Time articleTime;
  /**
   * Set when selectIssue starts a network download; trackIssueEvent uses it for the duration
   * attribute.
   */
  private Time issueTime;
  private String articleId;
  /**
   * Playlist dialog reused by showPlaylist while the playlist reports itself active; loadIssue
   * drops it when it stops playback.
   */
  private DialogFragment playlistFragment;
  Fragment fragment;
  FragmentActivity activity;
  private final int maxSlides = 100;
  /**
   * Index of the vertical on screen, used for both slideViews and the issue's verticals; the
   * constructor and clear set it to -1, meaning none shown.
   */
  int currentIndex;
  IssueModel issue;
  private SeekBar seekBar;
  HudView hud;
  public IssueView issueView;
  public SlidingDrawer drawer;
  public boolean legacyMode = false;
  ScrubberView scrubber;
  /**
   * VerticalViewControllers appended by loadIssue in vertical order; clear unloads every one and
   * empties the vector.
   */
  Vector slideViews;
  Dialog videoDialog;
  VideoView videoView;
  /**
   * Bound to the looper of the thread that constructs the controller, so the delayed drawer-close
   * and page-select runnables run on that thread.
   */
  public final Handler handler = new Handler();
  private Animation fadeInAnimation, fadeOutAnimation;
  /**
   * Media file entries merged from each vertical controller's collectMediaFiles; loadIssue
   * rebuilds it for every accepted issue.
   */
  private HashMap mapping;
  private ArrayList favourites;
  /**
   * Guid kept by downloadIssue when a forced open is not the help issue; resumePending loads it
   * later.
   */
  private String pendingIssue = null;
  private boolean busy = false;
  /**
   * Created once in the constructor and handed out through getProgressDialog.
   */
  private ProgressDialog progressDialog;

  /**
   * Needs the fragment's view to exist already, because every widget is looked up from
   * fragment.getView(); a null view throws at the first lookup. Wires the drawer and seek bar
   * listeners and loads both fade animations. It then runs updateMetrics and updateLayout with no
   * issue yet, which only records the screen size and leaves the issue view's width as inflated.
   */
  private ElMorroViewController(Fragment fragment) {
    currentIndex = -1;
    issue = null;
    this.activity = fragment.getActivity();
    this.fragment = fragment;
    View view = fragment.getView();
    // Below API 11 the reader runs in legacy mode; setActionBarVisible uses the same level check
    // to skip action bar calls.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)  {
      legacyMode = true;
    }
    progressDialog = new ProgressDialog(activity);
    slideViews = new Vector();
    scrubber = (ScrubberView) view.findViewById(ViewIds.scrubber);
    drawer = (SlidingDrawer) view.findViewById(ViewIds.slidingDrawer);
    seekBar = (SeekBar) view.findViewById(ViewIds.seekBar);
    TextView positionLabel = (TextView) view.findViewById(ViewIds.positionLabel);
    // The position label starts fully transparent; the drawer open listener receives the label
    // background drawable loaded next.
    positionLabel.setTextColor(Color.TRANSPARENT);
    positionLabel.setBackgroundColor(Color.TRANSPARENT);
    Drawable drawable = activity.getResources().getDrawable(DrawableIds.labelBackground);
    drawer.setOnDrawerCloseListener(new DrawerCloseListener(this, positionLabel));
    drawer.setOnDrawerOpenListener(new DrawerOpenStyler(this, positionLabel, drawable));
    seekBar.setOnSeekBarChangeListener(new PageSeekBarListener(this));
    scrubber.setSeekBar(seekBar);
    scrubber.setPositionLabel(positionLabel);
    issueView = (IssueView) view.findViewById(ViewIds.issueView);
    hud = (HudView) view.findViewById(ViewIds.hud);
    fadeInAnimation = AnimationUtils.loadAnimation(activity, AnimResourceIds.FADE_IN);
    // setFillAfter keeps a view at the animation's end state instead of snapping back when it
    // finishes.
    fadeInAnimation.setFillAfter(true);
    fadeOutAnimation = AnimationUtils.loadAnimation(activity, AnimResourceIds.FADE_OUT);
    fadeOutAnimation.setFillAfter(true);
    mapping = new HashMap();
    // favourites is still null here, so getFavourites creates the empty list.
    favourites = getFavourites();
    updateMetrics();
    // The reader starts with the action bar hidden; openDrawer shows it again.
    setActionBarVisible(false);
    updateLayout();
  }
  
  /**
   * Replaces any earlier instance without unloading its views or cancelling its handler posts;
   * later getInstance calls return the new controller.
   */
  public static void create(Fragment fragment) {
    instance = new ElMorroViewController(fragment);
  }
  
  public static boolean isCreated() {
    return instance != null;
  }
  
  /**
   * Returns null until create has run once.
   */
  public static ElMorroViewController getInstance() {
    return instance;
  }

  /**
   * Caps the issue view's width at the screen width. In landscape the issue's height serves as the
   * page width, and in portrait its width does. For example, a 768x1024 issue on a 1280-wide
   * landscape screen gets width 1024, and on a 600-wide portrait screen it gets 600. With no
   * issue, or an undefined orientation, the existing width is kept.
   */
  private void updateLayout() {
    int orientation = activity.getResources().getConfiguration().orientation;
    RelativeLayout.LayoutParams adjustParams = (RelativeLayout.LayoutParams) issueView.getLayoutParams();
    if (issue != null)
    {
      if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        adjustParams.width = (issue.getHeight() < screenWidth) ? issue.getHeight() : screenWidth;
      else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        adjustParams.width = (issue.getWidth() < screenWidth) ? issue.getWidth() : screenWidth;
    }
    issueView.setLayoutParams(adjustParams);
    // Only the hud's left margin is set here; marginTop is computed but not applied in this
    // method. The params object is changed in place, so the requestLayout calls below are what
    // make the change take effect.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hud.getLayoutParams();
    params.leftMargin = marginLeft;
    issueView.requestLayout();
    hud.requestLayout();
  }

  /**
   * Recomputes screen size and the centring margins. In landscape the issue's sides are swapped.
   * Example: an 800-high display at API 12 becomes 752, so on a 1280x752 landscape screen a
   * 768x1024 issue gives marginTop (752-768)/2 = -8, clamped to 0, and marginLeft (1280-1024)/2 =
   * 128.
   */
  private void updateMetrics() {
    orientation = activity.getResources().getConfiguration().orientation;
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Takes 20 px off the height for one named device model, 48 px at API 12 or lower, and nothing
    // otherwise.
    int subtractor = (Build.MODEL.equalsIgnoreCase("Kindle Fire")) ? 20 : ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) ? 48 : 0);
    screenHeight = metrics.heightPixels - subtractor;
    screenWidth = metrics.widthPixels;
    
    if (issue != null) {
      switch (orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
          marginTop = (((screenHeight - issue.getWidth()) / 2));
          marginLeft = (((screenWidth - issue.getHeight()) / 2));
          
          if (marginLeft < 0) {
            marginLeft = 0;
          }
          if (marginTop < 0) {
            marginTop = 0;
          }
          
          break;
        default:
          marginTop = (((screenHeight - issue.getHeight()) / 2));
          marginLeft = (((screenWidth - issue.getWidth()) / 2));
          
          if (marginLeft < 0) {
            marginLeft = 0;
          }
          if (marginTop < 0) {
            marginTop = 0;
          }
          break;
      }
    }
  }
  
  /**
   * Maps the issue's orientation code to a requested activity orientation: 1 locks landscape, 2
   * locks portrait, and any other value leaves it to the sensor. The request is made only when it
   * differs from the current one, so repeated calls do not re-request the same orientation.
   */
  private void applyOrientation(int orientation) {
    int rotation;
    switch (orientation) {
      case 1:
        rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        break;
      case 2:
        rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        break;
      default:
        rotation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        break;
    }
    if (rotation != activity.getRequestedOrientation())
      activity.setRequestedOrientation(rotation);
  }

  /**
   * Accepts an issue only when its MiB version is between 2.10 and 4.3 inclusive; otherwise
   * it shows an alert and returns false. A null or non-numeric version makes it throw.
   */
  public final boolean loadIssue(IssueModel issue) {
    // Make sure the issue is using a version of MiB that the app can use.
    boolean valid = false;
    // Compared as versions, so "2.10" comes after "2.9".
    int ver = MibImporter.versionNumber(issue.getMibVersion());
    if (!(ver < MibImporter.versionNumber("2.10")) && !(ver > MibImporter.versionNumber("4.3"))) {
      valid = true;
    }
    else {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(activity.getString(TextIds.unsupportedVersionTitle));
      // The message ends with the highest supported version appended after the localized text.
      builder.setMessage(activity.getString(TextIds.unsupportedVersionMessage) + "4.3.");
      builder.setNeutralButton(activity.getString(TextIds.ok), new DismissNoopListener(this));
      builder.show();
    }
    
    // On rejection the previously loaded issue, its views and all reader state stay as they were.
    if (!valid) {
      return false;
    }
    else {
      // select issue
      this.issue = issue;
      // issue must be assigned first, because updateMetrics and updateLayout read it to compute
      // the margins and page width.
      updateMetrics();
      updateLayout();
      // If the field is null, falls back to finding the hud in the activity's own views.
      if (hud == null) {
        hud = (HudView) activity.findViewById(ViewIds.hud);
      }
      hud.setIssue(this.issue);
      hud.bringToFront();
      hud.setVisibility(View.VISIBLE);
      
      // add slides to the view
      issueView.removeAllViews();
      // A new map, so media entries from the previous issue do not carry over. putAll below merges
      // each vertical's files in order, and a later vertical's entry replaces an earlier one with
      // the same key.
      mapping = new HashMap();
      applyOrientation(issue.getOrientation());
      // The thumbnail list is reused across issues and cleared. A vertical whose first slide has
      // no thumbnail path adds no entry, while a path that fails to decode adds the default
      // bitmap.
      if (thumbnails == null)
        thumbnails = new ArrayList();
      else
        thumbnails.clear();
      // Decoded once and shared by every vertical whose thumbnail file cannot be decoded.
      Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.defaultThumbnail);
      for (Enumeration e = issue.getVerticals().elements(); e.hasMoreElements();) {
        Vertical vertical = (Vertical) e.nextElement();
        // thumbnail of the vertical's first slide
        String path = ((Slide) vertical.getDeck().getSlides().elementAt(0)).getThumbnailPath();
        if (path != null) {
          Bitmap b = BitmapFactory.decodeFile(path);
          thumbnails.add((b == null) ? defaultBitmap : b);
        }
        // Inflated without a parent and then appended, so the issue view's children follow
        // vertical order.
        VerticalView view = (VerticalView) activity.getLayoutInflater().inflate(LayoutIds.verticalView, null);
        issueView.addView(view);
        
        // create the vertical controller for the slide and attach it to the new slide
        VerticalViewController vertController = new VerticalViewController(this);
        // The vertical is set before the controller is attached to its view, and its media files
        // are collected only after it is stored in slideViews.
        vertController.setVertical(vertical);
        vertController.attachVertical(view);
        slideViews.addElement(vertController);
        mapping.putAll(vertController.collectMediaFiles());
      }
      
      // if the playlist is active when selecting a new issue, stop playback.
      if (PlaylistDialog.isActive()) {
        // Playback of the old issue is stopped, and the stored playlist fragment is dropped along
        // with it.
        PlaylistDialog.getInstance().releasePlayer();
        playlistFragment = null;
      }
      if (!thumbnails.isEmpty()) {
        scrubber.populateWithIssue(this.issue, thumbnails);
        // The seek bar runs from 0 to n-1 so each position is one vertical; a 12-vertical issue
        // gets max 11.
        seekBar.setMax(issue.getVerticals().size() - 1);        
      }
      else if (Logger.debugEnabled) {
        // An empty thumbnail list shows this toast only with debug logging on; otherwise the
        // scrubber and seek bar are left unpopulated without notice.
        Toast.makeText(activity, "Error, slide is missing required thumbnails.", Toast.LENGTH_LONG).show();
      }

      if (AnalyticsManager.getInstance() != null) {
        // With analytics on, the article last shown is reported before a new timer is created;
        // articleId keeps its old value until showSlide sets a new one.
        if (articleTime != null && articleId != null)
          trackArticleViewed();
        articleTime = new Time();
      }
      return true;
    }
  }

  public final int getOrientation() {
    return orientation;
  }

  public final void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public final int getScreenWidth() {
    return screenWidth;
  }

  public final int getScreenHeight() {
    return screenHeight;
  }

  public final int getMarginLeft() {
    return marginLeft;
  }

  public final int getMarginTop() {
    return marginTop;
  }
  
  public final IssueModel getIssue() {
    return issue;
  }

  /**
   * Needs a loaded issue. Any orientation other than portrait swaps the issue's sides, matching
   * updateLayout.
   */
  public final int getPageWidth() {
    return (orientation == Configuration.ORIENTATION_PORTRAIT) ? issue.getWidth() : issue.getHeight();
  }

  public final int getPageHeight() {
    return (orientation == Configuration.ORIENTATION_PORTRAIT) ? issue.getHeight() : issue.getWidth();
  }

  /**
   * Moves the reader to vertical index. Without override, it does nothing while the issue view is
   * still settling or when index is already current. A valid index becomes current, and the target
   * and its two neighbours have their content initialised if inactive. The scrubber is told the
   * index even when it is out of range, and an open drawer is closed after a delay.
   */
  public final void showSlide(int index, boolean overrideCurrentPageCheck) {
    if (issue == null) {
      return;
    }

    if (!issueView.isSettled() && !overrideCurrentPageCheck) {
      Logger.info("ELMORRO", "Undefined state!");
      return;
    }

    if (!overrideCurrentPageCheck && (index == currentIndex)) {
      return;
    }

    Log.i("ElMorroViewController", "Set vertical: " + index);

    final int maxIndex = issue.getVerticals().size();
    if ((index >= 0) && (index < maxIndex)) {
      currentIndex = index;
      Log.i("ElMorroViewController", "Load vertical: " + index);
      
      // Neighbour indexes become -1 at either end: with 5 verticals, index 0 gives previous -1 and
      // next 1, and index 4 gives previous 3 and next -1.
      int previousIndex = (index > 0) ? index - 1 : -1;
      int nextIndex = (index < issue.getVerticals().size() - 1) ? index + 1 : -1;

      // currentIndex was updated above, so this resets the media of the target vertical.
      // getCurrentSlide never returns null, so the check always passes.
      if (getCurrentSlide() != null) {
        getCurrentSlide().resetAllMedia();
      }
      
      // load the requested slide
      if (index >= 0) {
        VerticalViewController vcc = (VerticalViewController) slideViews.elementAt(index);
        if (!vcc.active) {
          vcc.initContent();
        }
        // The target is shown and then immediately given the same hideVertical call the neighbours
        // receive.
        vcc.showVertical();
        vcc.hideVertical();
      }
      
      // load next slide
      if (nextIndex >= 0) {
        VerticalViewController vcc = (VerticalViewController) slideViews.elementAt(nextIndex);
        if (!vcc.active) {
          vcc.initContent();
        }
        vcc.hideVertical();
      }

      // load previous slide
      if (previousIndex >= 0) {
        VerticalViewController vcc = (VerticalViewController) slideViews.elementAt(previousIndex);
        if (!vcc.active) {
          vcc.initContent();
        }
        vcc.hideVertical();
      }

      // Read after currentIndex is set, so this is the target vertical's article id.
      final String newArticleId = ((Vertical) issue.getVerticals().get(currentIndex)).getArticleId();

      // The article being left is reported with its viewing time before articleId switches, then
      // the timer restarts at now. Leaving article A after 45 s sends duration 45 for A.
      if (AnalyticsManager.getInstance() != null) {
        if (articleTime != null && articleId != null) {
          trackArticleViewed();
        }
        articleId = newArticleId;
        if (articleTime == null) { 
          articleTime = new Time();
        }
        articleTime.setToNow();
      }
    }
    scrubber.selectPage(index);


    if (drawer.isOpened()) {
      // The close is posted rather than run at once, after the delay held in the drawerCloseDelay
      // integer resource.
      handler.postDelayed(new DrawerCloseRunnable(this), activity.getResources().getInteger(Config.drawerCloseDelay));
    }
    // Only when the issue's orientation code is 0 does each vertical's own code choose the
    // requested orientation through applyOrientation.
    if (index >= 0 && index < issue.getVerticals().size()) {
      int orientation = issue.getOrientation();
      if (orientation == 0) {
        int verticalOrientation = ((Vertical) issue.getVerticals().get(index)).getOrientation();
        applyOrientation(verticalOrientation);
      }
    }
  }

  /**
   * Callers check that articleTime is non-null first, and issue must be loaded. Duration is in
   * whole seconds by integer division: 95400 ms since articleTime gives 95. Title and article are
   * added only when non-null, so an event may carry just a duration.
   */
  private void trackArticleViewed() {
    Map<String,String> attributes = new HashMap<String,String>();
    if (issue.getTitle() != null) {
      attributes.put("issue", issue.getTitle());
    }
    if (articleId != null) {
      attributes.put("article", articleId);
    }
    Time now = new Time();
    now.setToNow();
    attributes.put("duration", String.valueOf((now.toMillis(false) - articleTime.toMillis(false)) / 1000));
    AnalyticsManager.getInstance().trackEvent("Article Viewed", attributes);
  }
  
  /**
   * Skipped when analytics is absent or issue tracking is disabled. Duration is added only after
   * selectIssue has recorded a download start.
   */
  public final void trackIssueEvent(String guid, String eventName) {
    if (AnalyticsManager.getInstance() != null && ! AppUtils.isIssueTrackingDisabled(activity)) {
      Map<String,String> attributes = new HashMap<String,String>();
      attributes.put("issue", guid);
      Time now = new Time();
      now.setToNow();
      // issueTime holds the most recent download start set by selectIssue, so every later event
      // measures from that moment.
      if (issueTime != null)
        attributes.put("duration", String.valueOf((now.toMillis(false) - issueTime.toMillis(false)) / 1000));
      AnalyticsManager.getInstance().trackEvent(eventName, attributes);
    }
  }

  /**
   * Adjusts every vertical after a page change. Neighbours of toIndex or fromIndex only have their
   * media reset. Others within three places of fromIndex are reloaded when their view index is not
   * 2, then reset. Everything further away is unloaded when its view index is not -1, then has its
   * state cleared and media reset. Example with fromIndex 5 and toIndex 6: 4, 5, 6 and 7 are
   * reset; 2, 3 and 8 may be reloaded; 0, 1 and 9 onward are unloaded.
   */
  public final void updateSlideStates(int fromIndex, int toIndex) {

    for (int i = 0; i < slideViews.size(); i++) {
      if (fromIndex == toIndex && i == toIndex) {
        continue; // not changing page
      }
      // buffer vertical before
      if ((i == toIndex - 1) || (i == toIndex + 1)) {
        ((VerticalViewController) slideViews.elementAt(i)).resetAllMedia();
      }

      // buffer vertical after
      else if ((i == fromIndex - 1) || (i == fromIndex + 1)) {
        ((VerticalViewController) slideViews.elementAt(i)).resetAllMedia();
      }
      // buffer 3 verticals before and after
      else if ((i > fromIndex - 4) && (i < fromIndex + 4)) {
        if (((VerticalViewController) slideViews.elementAt(i)).getVerticalView().getIndex() != 2) {
          ((VerticalViewController) slideViews.elementAt(i)).reloadVertical();
        }
        ((VerticalViewController) slideViews.elementAt(i)).resetAllMedia();
      }
      // remove all other slides
      else {
        if (((VerticalViewController) slideViews.elementAt(i)).getVerticalView().getIndex() != -1) {
          ((VerticalViewController) slideViews.elementAt(i)).unload();
        }
        ((VerticalViewController) slideViews.elementAt(i)).clearVerticalState();
        ((VerticalViewController) slideViews.elementAt(i)).resetAllMedia();
      }
    }
  }

  /**
   * Does nothing on the last vertical or with no issue loaded; it only asks the issue view to
   * snap.
   */
  public final void showNext() {
    if (issue != null) {
      if (currentIndex + 1 < issue.getVerticals().size()) {
        issueView.snapToPage(currentIndex + 1);
      }
    }
  }

  /**
   * Unlike showNext it does not test for a loaded issue; with currentIndex 0 or -1 the test fails
   * and nothing happens.
   */
  public final void showPrevious() {
    if (currentIndex - 1 >= 0) {
      issueView.snapToPage(currentIndex - 1);
    }
  }

  /**
   * Snaps straight to the vertical named verticalId and navigates it to articleId. If the id is
   * unknown, navigation happens inside the current vertical. currentIndex is set directly, without
   * the loading and tracking work of showSlide; handleLink calls showSlide with override
   * afterwards to finish the switch.
   */
  private void selectArticle(String verticalId, String articleId) {
    int index = issue.indexOfVertical(verticalId);

    if (index >= 0) {
      if (index != currentIndex) {
        issueView.snapToPageNoDelay(index);
        ((VerticalViewController) slideViews.elementAt(index)).navigateTo(articleId);
        currentIndex = index;
      } else {
        ((VerticalViewController) slideViews.elementAt(currentIndex)).navigateTo(articleId);
      }
    } else {
      ((VerticalViewController) slideViews.elementAt(currentIndex)).navigateTo(articleId);
    }
  }

  /**
   * Static, so it stops an active download through DownloadManager without needing a controller
   * instance.
   */
  public static void pauseDownload() {
    if (DownloadManager.getInstance().isDownloading()) {
      DownloadManager.getInstance().stop();
    }
  }

  /**
   * Marks an active download as resumable even when no issue is open. The reading position is
   * saved only with an issue loaded, after the current vertical's media has been stopped.
   */
  public final void saveState() {
    if (DownloadManager.getInstance().isDownloading()) {
      DownloadManager.getInstance().markResumable();
    }

    if (getCurrentSlide() != null && issue != null) {
      getCurrentSlide().stopAllMedia();
      
      // These keys are the ones restoreState reads, so renaming one side breaks restore.
      SharedPreferences prefs = activity.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("last_issue_guid", issue.getIssueGuid());
      editor.putString("last_vertical_id", getCurrentSlide().getVerticalId());
      editor.putBoolean("last_tower_setting", getCurrentSlide().hasScrollView());
      editor.putInt("last_tower_scroll_pos", getCurrentSlide().getScrollOffset());
      editor.putInt("last_slide_id", getCurrentSlide().getCurrentPage());
      // apply writes the preferences in the background, so saving does not block the caller.
      editor.apply();
    }
  }

  /**
   * Never returns null: an out-of-range currentIndex, such as -1 before any page is shown, yields
   * a new controller that is not stored in slideViews.
   */
  public final VerticalViewController getCurrentSlide() {
    return (currentIndex >= 0 && currentIndex < slideViews.size()) ? (VerticalViewController) slideViews.elementAt(currentIndex) : new VerticalViewController(this);
  }

  /**
   * Unlike getCurrentSlide, this returns null for an out-of-range index.
   */
  public final VerticalViewController getSlide(int index) {
    return (index >= 0 && index < slideViews.size()) ? (VerticalViewController) slideViews.elementAt(index) : null;
  }

  /**
   * Restores the saved position only when the saved guid matches the loaded issue, ignoring case;
   * otherwise it falls back to vertical 0 with the scroll view shown. The selection is posted 200
   * ms later, through TowerSelectRunnable when the saved vertical had a scroll view, or through
   * PageSelectRunnable with the saved page otherwise. Favourites are rebuilt from the issue's
   * dog-eared verticals, replacing any added in memory.
   */
  public final void restoreState(ReaderStateListener stateListener) {
    Logger.debug("ElMorroViewController", "restoreFromPreferences");
    if (issue == null || slideViews == null || slideViews.size() == 0) {
      return;
    }
    
    // restore from preferences
    SharedPreferences prefs = activity.getSharedPreferences("elmorro.prefs", Context.MODE_PRIVATE);
    int position = 0;
    int slideIndex = 0;
    boolean hasScrollView = true;
    String issueGuid = prefs.getString("last_issue_guid", "");
    prefs.getInt("last_menu_position", 0);
    if (issueGuid.equalsIgnoreCase(issue.getIssueGuid())) {
      String slideId = prefs.getString("last_vertical_id", "");
      hasScrollView = prefs.getBoolean("last_tower_setting", true);
      slideIndex = prefs.getInt("last_slide_id", 0);
      // indexOfVertical can return -1 for an unknown id; the clamp below turns that into 0.
      position = issue.indexOfVertical(slideId);
    }
    
    // drop-safe
    position = Math.min(Math.max(position, 0), issue.getVerticals().size() - 1);
    VerticalViewController vController = (VerticalViewController) slideViews.elementAt(position);
    
    if (hasScrollView) {
      vController.setScrollViewVisible(true);
      TowerSelectRunnable towerSelectRunnable = new TowerSelectRunnable(this, vController, position, stateListener);
      handler.postDelayed(towerSelectRunnable, 200);
    }
    else {
      vController.setScrollViewVisible(false);
      PageSelectRunnable pageSelectRunnable = new PageSelectRunnable(this, vController, slideIndex, position, stateListener);
      handler.postDelayed(pageSelectRunnable, 200);
    }

    // restore dog-eared pages
    favourites.clear();
    for (Enumeration e = issue.getVerticals().elements(); e.hasMoreElements();) {
      Vertical page = (Vertical) e.nextElement();
      if (page.isDogEared()) {
        favourites.add(page);
      }
    }
  }

  public final int getCurrentIndex() {
    return currentIndex;
  }

  /**
   * Unloads and drops every vertical controller and the issue view's children, and forgets the
   * issue. Mapping, thumbnails, favourites and the singleton instance stay as they were.
   */
  public final void clear() {
    for (int i = 0; i < slideViews.size(); i++) {
      ((VerticalViewController) slideViews.elementAt(i)).unload();
    }
    slideViews.removeAllElements();
    issueView.removeAllViews();
    issue = null;
    currentIndex = -1;
  }

  /**
   * Dispatches on the part before "://". popup and media go to the current vertical with the rest
   * of the URL, mailto opens a send chooser for that address, and http or https either asks first
   * (URL type 1) or shows an embedded web dialog. Other schemes return false. Without "://", "/"
   * returns the current vertical to its first page and top, and any other text containing a slash
   * is read as guid/vertical/article. Returns true, or the popup or media handler's own result.
   */
  public final boolean handleLink(ClickableArea area, boolean finishOnCancel) {
    String urlStr = area.getUrl();
    if (urlStr == null) {
      return false;
    }
    boolean result = false;
    int idx = urlStr.indexOf("://");
    if (idx >= 0) {
      String urlPrefix = urlStr.substring(0, idx);
      if (urlPrefix.equals("popup")) {
        result = getCurrentSlide().showInteractive(urlStr.substring(idx + 3));
      }
      else if (urlPrefix.equals("media")) {
        result = getCurrentSlide().playMedia(urlStr.substring(idx + 3));
      }
      else if (urlPrefix.equals("mailto")) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {urlStr.substring(idx + 3)});
        activity.startActivity(Intent.createChooser(emailIntent,  "Send mail..."));
        result = true;
      }
      else if (urlPrefix.equals("http") || urlPrefix.equals("https")) {
        if (area.getUrlType() == 1) {
          OpenUrlClickListener listener = new OpenUrlClickListener(this, urlStr, finishOnCancel);
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(TextIds.openLinkTitle);
          builder.setMessage(activity.getString(TextIds.openLinkMessage));
          builder.setPositiveButton(activity.getString(TextIds.yes), listener);
          builder.setNegativeButton(activity.getString(TextIds.no), listener);
          builder.show();
        }
        else {
          WebViewDialog.create(activity, urlStr).show(activity.getSupportFragmentManager(), "embeddedwebFragment");
        }
        result = true;
      }
    }
    // Special case for URL's inside the issue
    else if (urlStr.equals("/")) {
      ((VerticalViewController) slideViews.elementAt(currentIndex)).onPageSelected(0);
      ((VerticalViewController) slideViews.elementAt(currentIndex)).scrollToOffset(0);
      result = true;
    }
    else {
      // select article, format: IssueGuid/VerticalName/ArticleName
      idx = urlStr.indexOf("/");

      if (idx >= 0) {
        // Example: "abc/news/story1" gives guid abc, vertName news and artName story1; "abc/news"
        // leaves artName null.
        String vertName = urlStr.substring(idx + 1);
        String guid = urlStr.substring(0, idx);
        String artName = null;
        
        idx = vertName.indexOf("/");
        if (idx >= 0) {
          artName = vertName.substring(idx + 1);
          vertName = vertName.substring(0, idx);
        }

        // The link guid is compared, ignoring case, with the loaded issue's guid up to its last
        // dot: with loaded guid "abc.2", a link guid "ABC" stays in this issue.
        if (guid != null && (guid.length() != 0)
            && !guid.equalsIgnoreCase(issue.getIssueGuid().subSequence(0, (issue.getIssueGuid().lastIndexOf(".")))
                .toString())) {
          // open new issue and select article
          downloadIssue(guid, false);
          selectArticle(vertName, artName);
        } else {
          // select article in current issue
          selectArticle(vertName, artName);
        }
        
        // Forced, so showSlide runs even when the index is unchanged and the chosen vertical is
        // loaded and tracked.
        showSlide(currentIndex, true);
        
        if (finishOnCancel) {
          // notifyLoadFailed calls onLoadFailed on every listener.
          notifyLoadFailed();
        }
        result = true;
      }
    }
    return result;
  }

  public final Context getContext() {
    return activity;
  }

  public final void setHudProgress(int position) {
    hud.showPageIndicator(position);
  }

  public final HudView getHud() {
    return hud;
  }

  /**
   * Searches backwards from the vertical before the current one and snaps to the nearest section
   * break; with none, or with no issue, it snaps back to the current index. From index 7 with
   * breaks at 2 and 5, it goes to 5.
   */
  public final void showPreviousMarked() {
    int oldIndex = currentIndex;

    if (issue != null) {
      for (int i = currentIndex - 1; i >= 0; i--) {
        if (((Vertical) issue.getVerticals().elementAt(i)).isSectionBreak()) {
          issueView.snapToPage(i);
          return;
        }
      }
    }
    issueView.snapToPage(oldIndex);
  }

  /**
   * Same search forwards; with no later break, it snaps back to oldIndex, which is -1 when no page
   * has been shown.
   */
  public final void showNextMarked() {
    int oldIndex = currentIndex;

    if (issue != null) {
      for (int i = currentIndex + 1; i < issue.getVerticals().size(); i++) {
        if (((Vertical) issue.getVerticals().elementAt(i)).isSectionBreak()) {
          issueView.snapToPage(i);
          return;
        }
      }
    }
    issueView.snapToPage(oldIndex);
  }

  /**
   * Matches vertical names ignoring case; pos counts the position, since the enumeration gives no
   * index. The target's view is reloaded when its index is -1 before snapping. Needs a loaded
   * issue, and returns false when no name matches.
   */
  public final boolean selectById(String id) {
    boolean result = false;
    int pos = 0;
    for (Enumeration e = issue.getVerticals().elements(); e.hasMoreElements();) {
      Vertical page = (Vertical) e.nextElement();
      if (!page.getName().equalsIgnoreCase(id)) {
        pos++;
      } else {
        // found
        if (((VerticalViewController) slideViews.elementAt(pos)).getVerticalView().getIndex() == -1) {
          ((VerticalViewController) slideViews.elementAt(pos)).reloadVertical();
        }
        issueView.snapToPage(pos);
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Has no range check, so an index outside slideViews throws; otherwise it always returns true.
   */
  public final boolean showIndex(int index) {
    if (((VerticalViewController) slideViews.elementAt(index)).getVerticalView().getIndex() == -1) {
      ((VerticalViewController) slideViews.elementAt(index)).reloadVertical();
    }
    issueView.snapToPage(index);
    return true;
  }

  /**
   * Metrics must come before layout, because updateLayout reads the screenWidth that updateMetrics
   * sets. Every vertical then releases its views, the drawer height is chosen from the sensor
   * orientation, and a PageSelectTask is posted 200 ms later.
   */
  public final void onOrientationChanged(int sensorOrientation) {
    updateMetrics();
    updateLayout();

    for (Enumeration e = slideViews.elements(); e.hasMoreElements();) {
      ((VerticalViewController) e.nextElement()).releaseViews();
    }
    // adjust drawer height
    ViewGroup.LayoutParams params = drawer.getLayoutParams();
    switch (sensorOrientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        params.height = (int) activity.getResources().getDimension(DimenIds.drawerHeightLandscape);
        break;
      default:
        params.height = (int) activity.getResources().getDimension(DimenIds.drawerHeightPortrait);
        break;
    }
    drawer.setLayoutParams(params);

    PageSelectTask pageSelectRunnable = new PageSelectTask(this);
    handler.postDelayed(pageSelectRunnable, 200);
  }

  /**
   * Shows the action bar and brings the drawer to the front. The scrubber is synced to the current
   * page even when the drawer is already open.
   */
  public final void openDrawer() {
    setActionBarVisible(true);
    drawer.bringToFront();
    scrubber.selectPage(currentIndex);
    if (!drawer.isOpened()) {
      drawer.animateOpen();
    }
  }

  public final void closeDrawer() {
    if (drawer.isOpened()) {
      drawer.animateClose();
    }
  }

  public final void openIssue(String guid) {
    selectIssue(guid, false);
  }

  /**
   * An issue the database already matches opens locally through downloadIssue. Otherwise it needs
   * the network, and the download start time is recorded. A resumable idle download then asks
   * whether to resume or restart when it is for a different guid; for the same guid it reports
   * that the issue is already downloading and resumes it. A busy downloader shows a busy alert,
   * and otherwise the download starts. Offline, an alert is shown.
   */
  public final void selectIssue(String issueGuid, boolean forceOpenNew) {
    Logger.info("ELMORRO", "Issue selected: " + issueGuid);
    
    // check if issue needs to be downloaded from the server or not
    if (IssueDatabase.getInstance().matchesIssueGuid(issueGuid)) {
      // Goes through the static instance rather than this, so a controller replaced by create
      // forwards to the newest one.
      instance.downloadIssue(issueGuid, forceOpenNew);
    } else if (AppUtils.isNetworkActive(activity)) {
      Logger.info("ELMORRO", "Download issue");
      if (issueTime == null) {
        issueTime = new Time();
      }
      issueTime.setToNow();
      
      Issue issue = AppSettings.getInstance().getIssue(issueGuid);

      DownloadManager downloadManager = DownloadManager.getInstance();
      if (downloadManager.isResumable() && !downloadManager.isBusy()) { // show resume/retry dialog
        
        if (! issueGuid.equals((downloadManager.getLastGuid()))) {         
          // Shows Resume/Retry Dialog
          RestartDownloadClickListener restartListener = new RestartDownloadClickListener(this, issue);
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(TextIds.resumeDownloadTitle);
          builder.setMessage(TextIds.resumeDownloadMessage);
          builder.setPositiveButton(TextIds.ok, restartListener);
          builder.setNegativeButton(TextIds.cancel, restartListener);
          builder.show();
        }
        else {
          // Inform user that they are trying to download an issue
          // that is already in the downloads
          AlertDialog.Builder okDialog = new AlertDialog.Builder(activity);
          okDialog.setTitle(activity.getString(TextIds.alreadyDownloadingTitle));
          okDialog.setMessage(activity.getString(TextIds.alreadyDownloadingMessage));
          okDialog.setNeutralButton(activity.getString(TextIds.ok), new AlreadyDownloadingOkListener(this));
          okDialog.show();
          downloadManager.resumeIfNeeded();
        }
      } else if (downloadManager.isBusy()) { // tell user the downloader is busy
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(TextIds.downloaderBusyTitle));
        builder.setMessage(activity.getString(TextIds.downloaderBusyMessage));
        builder.setNeutralButton(activity.getString(TextIds.ok), new DownloaderBusyOkListener(this));
        builder.show();
      } else {
        downloadManager.downloadIssue(issue.getContent(), false, issue.getGuid(), issue.getSlug());
      }
    }
    else { // network is inactive (can't download issue)
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(activity.getString(TextIds.offlineTitle));
      builder.setMessage(activity.getString(TextIds.offlineMessage));
      builder.setNeutralButton(activity.getString(TextIds.ok), new OfflineDownloadOkListener(this));
      builder.show();
    }
  }
  
  /**
   * No duplicate check: the same vertical can be added twice, and removeFavourite drops only its
   * first occurrence.
   */
  public final void addFavourite(Vertical verticalInfo) {
    favourites.add(verticalInfo);
  }

  public final void removeFavourite(Vertical page) {
    favourites.remove(page);
  }

  /**
   * Creates the list on first use, so callers never receive null.
   */
  public final ArrayList getFavourites() {
    if (favourites == null) {
      favourites = new ArrayList();
    }
    return favourites;
  }
  
  public final ArrayList getThumbnails() {
    return thumbnails;
  }
  
  public final HashMap getMapping() {
    return mapping;
  }

  /**
   * Needs mapping to be non-null; it is set in the constructor and by loadIssue.
   */
  public final boolean hasMapping() {
    return !mapping.isEmpty();
  }

  /**
   * Called after a bookmark has moved the reader to another vertical: closes the drawer and hides
   * the action bar, as a tap that closes the drawer does.
   */
  public final void onVerticalSelected() {
    closeDrawer();
    setActionBarVisible(false);
  }

  /**
   * Offline, shows the offline alert. Online, the dialog opens only when an account exists with
   * the subscription API enabled and an account view URL; otherwise nothing happens.
   */
  public final void showMyAccount() {
    if (!AppUtils.isNetworkActive(activity)) {
      showOfflineAlert();
    }
    else {
      Account account = AppSettings.getInstance().getAccount();
      if (account != null && account.isSubscriptionApiEnabled() && account.getAccountViewUrl() != null) {
        if (drawer.isOpened()) {
          drawer.animateClose();
        }
        DialogFragment dialog = MyAccountDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "MyAccountFragment");
        if (AnalyticsManager.getInstance() != null) {
          AnalyticsManager.getInstance().tagScreen("My Account");
        }
      }
    }
  }

  public final Activity getActivity() {
    return activity;
  }

  public final ProgressDialog getProgressDialog() {
    return progressDialog;
  }

  /**
   * Closes the drawer and builds the dialog before the network check; offline, the dialog is built
   * but never shown.
   */
  public final void showReview() {
    if (drawer.isOpened()) {
      drawer.animateClose();
    }
    DialogFragment dialog = ReviewDialog.newInstance();
    if (!AppUtils.isNetworkActive(activity)) {
      showOfflineAlert();
    }
    else {
      dialog.show(activity.getSupportFragmentManager(), "reviewFragment");
    }
  }

  /**
   * Builds a title-less dialog around an inflated video layout, with the container and the video
   * view sharing one LayoutParams of the given pixel size. Theme 0 selects the default dialog
   * theme, except on one device model. The background dim is turned off, and the prepared and
   * completion listeners are set before show. Each call replaces videoDialog and videoView.
   */
  public final void showVideo(String videoPath, int width, int height) {

    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View embeddedVideoView = inflater.inflate(LayoutIds.embeddedVideo, null);
    videoView = (VideoView) embeddedVideoView.findViewById(ViewIds.videoView);
    LinearLayout videoContainer = (LinearLayout) embeddedVideoView.findViewById(ViewIds.videoContainer);
    int style = Build.MODEL.equalsIgnoreCase("Kindle Fire") ? StringIds.kindleFireDialogTheme : 0;
    videoDialog = new Dialog(activity, style);
    videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    videoView.setVideoPath(videoPath);

    // Set size
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    videoContainer.setLayoutParams(params);
    videoView.setLayoutParams(params);
    videoView.setOnPreparedListener(new MediaStartListener(this));
    videoView.setOnCompletionListener(new MediaCompletionListener(this));

    videoDialog.setContentView(embeddedVideoView);
    videoDialog.setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams lp = videoDialog.getWindow().getAttributes();
    lp.dimAmount = 0.0f;
    videoDialog.getWindow().setAttributes(lp);
    videoDialog.show();
    
  }
  
  /**
   * Reuses playlistFragment while the playlist reports itself active, and otherwise creates a new
   * dialog.
   */
  public final void showPlaylist() {
    if (drawer.isOpened()) {
      drawer.animateClose();
    }
    if (!PlaylistDialog.isActive()) {
      playlistFragment = PlaylistDialog.create();
    }
    playlistFragment.show(activity.getSupportFragmentManager(), "playlistFragment");
    if (AnalyticsManager.getInstance() != null) {
      AnalyticsManager.getInstance().tagScreen("Playlist");
    }

  }
  
  public final void showReviewHelp() {
    if (drawer.isOpened()) {
      drawer.animateClose();
    }
    DialogFragment dialog = ReviewHelpDialog.newInstance();
    dialog.show(activity.getSupportFragmentManager(), "reviewHelpFragment");
  }

  /**
   * Needs a loaded issue. Captures the issue view's drawing cache and halves it, so 1024x768
   * becomes 512x384. It then writes the image as a JPEG at quality 70 to article.jpg in the shared
   * pictures folder and attaches it. If writing fails, the intent is sent as plain text with no
   * image. The issue brand is the body text, and the subject appends the issue title.
   */
  public final void shareArticle() {
    issueView.setDrawingCacheEnabled(true);
    Bitmap rb = issueView.getDrawingCache();
    Bitmap rbScaled = Bitmap.createScaledBitmap(rb, rb.getWidth() / 2, rb.getHeight() / 2, true);
    String subject = activity.getString(TextIds.shareSubject) + issue.getTitle();
    String chooser = activity.getString(TextIds.shareChooserTitle);
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.putExtra(android.content.Intent.EXTRA_TEXT, issue.getBrand());
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "article.jpg");
    try {
      OutputStream os = new FileOutputStream(file);
      rbScaled.compress(Bitmap.CompressFormat.JPEG, 70, os);
      os.flush();
      os.close();
      intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
      intent.setType("image/jpeg");
    } catch (FileNotFoundException e) {
      intent.setType("text/plain");
    } catch (IOException e) {
      intent.setType("text/plain");
    }
    // subSequence over the full length passes the whole chooser title.
    activity.startActivity(Intent.createChooser(intent, chooser.subSequence(0, chooser.length())));

    if (AnalyticsManager.getInstance() != null) {
      Map<String,String> attributes = new HashMap<String,String>();
      attributes.put("issue", issue.getIssueGuid());
      if (articleId != null) {
        attributes.put("article", articleId);
      }
      AnalyticsManager.getInstance().trackEvent("Article Shared", attributes);
    }
  }
  
  /**
   * Acts only when an account with a live URL exists; the URL is opened outside the reader with an
   * ACTION_VIEW intent.
   */
  public final void openLive() {
    
    if (!AppUtils.isNetworkActive(activity)) {
      showOfflineAlert();
    }
    else {
      Account account = AppSettings.getInstance().getAccount();
      if (account != null && account.getLiveUrl() != null) {
        if (drawer.isOpened()) {
          drawer.animateClose();
        }
        if (AnalyticsManager.getInstance() != null) {
          AnalyticsManager.getInstance().tagScreen("Live");
        }
        String url = account.getLiveUrl();       
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
      }
    }
  }

  public final void showAbout(Context context) {

    // Lines are joined with "\n": app version, the supported MiB version, the build as
    // major.minor.number, and the device id.
    String about = activity.getString(TextIds.appVersionLabel) + " " + AppUtils.getAppVersion(activity) + "\n"
        + activity.getString(TextIds.mibVersionLabel) + " 4.3" + "\n" + activity.getString(TextIds.buildVersionLabel) + " "
        + AppUtils.getBuildMajorVersion(activity) + "." + AppUtils.getBuildMinorVersion(activity) + "."
        + AppUtils.getBuildNumber(activity) + "\n" + activity.getString(TextIds.deviceIdLabel) + " "
        + AppUtils.getDeviceId(activity);

    // The context argument is used only for inflation; the dialog itself is built on the activity.
    LayoutInflater factory = LayoutInflater.from(context);
    View aboutView = factory.inflate(LayoutIds.aboutDialog, null);
    View resetView = factory.inflate(LayoutIds.resetDialog, null);
    TextView tv = (TextView) aboutView.findViewById(ViewIds.aboutText);
    tv.setText(about);
    new AlertDialog.Builder(activity)
      .setTitle(activity.getString(TextIds.aboutTitle) + " " + AppSettings.getInstance().getAppName())
      .setView(aboutView)
      .setNegativeButton(activity.getString(TextIds.reset), new ConfirmDialogClickListener(this))
      .setNeutralButton(activity.getString(TextIds.ok), new AboutOkListener(this))
      .show();
    if (AnalyticsManager.getInstance() != null) {
      AnalyticsManager.getInstance().tagScreen("About Dialog");
    }
  }
  
  /**
   * Opens the help issue without forcing, so if it shares the loaded issue's parent package,
   * listeners are just told it is ready.
   */
  public final void showHelp() {
    if (drawer.isOpened()) {
      drawer.animateClose();
    }
    downloadIssue(AppSettings.getInstance().getHelpIssueGuid(), false);
    if (AnalyticsManager.getInstance() != null) {
      AnalyticsManager.getInstance().tagScreen("Help");
    }
  }
  
  public final void showFullscreenVideo(String videoUrl, boolean isBlocking) {
    DialogFragment videoFragment = FullscreenVideoFrameController.create(activity, videoUrl, isBlocking);
    videoFragment.show(activity.getSupportFragmentManager(), "full-screen-video");
  }

  private void showOfflineAlert() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(activity.getString(TextIds.offlineTitle));
    dialog.setMessage(activity.getString(TextIds.offlineMessage));
    dialog.setNeutralButton(activity.getString(TextIds.ok), new OfflineOkListener(this));
    dialog.show();
    
  }

  public final void showIssue(String guid) {
    downloadIssue(guid, false);
  }

  /**
   * Without force, a null or empty guid, or one in the loaded issue's parent package, is reported
   * ready at once without loading. Otherwise the issue view is hidden and an IssueOpenTask loads
   * the guid in the background. On the newer levels that isHoneycombMr1OrLater checks, it runs on
   * the thread pool and is not queued behind other AsyncTasks. A forced open of a non-help issue
   * is also kept in pendingIssue.
   */
  private void downloadIssue(String guid, boolean forceOpenNew) {
    if (!forceOpenNew && (guid == null || guid.length() == 0 || (issue != null
        && PackageNames.isSameParentPackage(guid, issue.getIssueGuid())))) {
      notifyIssueReady(guid, true);
    }
    else {
      if (forceOpenNew && !PackageNames.isSameParentPackage(guid, AppSettings.getInstance().getHelpIssueGuid())) {
        pendingIssue = guid;
      }
      issueView.setVisibility(View.INVISIBLE);
      IssueOpenTask loadTask = new IssueOpenTask(this);
      if (AppUtils.isHoneycombMr1OrLater()) {
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, guid);      
      } else {
        loadTask.execute(guid);      
      }
    }
  }

  /**
   * Loads pendingIssue in the background without the sync prompt, because forceSynch is false. The
   * pending guid is kept after the call.
   */
  public final boolean resumePending() {
    boolean result = false;
    if (pendingIssue != null) {
      loadArticle(pendingIssue, false);
      result = true;
    }
    return result;
  }
  
  public final String getPendingIssue() {
    return pendingIssue;
  }
  
  /**
   * Replaces the properties on each call; logReview reads the file name back, so this must run
   * before logReview.
   */
  public final void setReviewFile(String reviewFile) {
    Properties props = new Properties();
    props.put("file", reviewFile);
    reviewProperties = props;
  }

  public final void logReview() {
    DownloadManager.getInstance().downloadReview("review", "", reviewProperties.getProperty("file"));
  }

  public final void openArticle(String url) {
    loadArticle(url, true);
  }

  /**
   * A URL in the help issue's parent package only tells listeners that loading started. Other URLs
   * load in the background through IssueLoadTask when forceSynch is false, or first ask the user
   * to sync, with SyncClickListener handling the answer.
   */
  private void loadArticle(String url, boolean forceSynch) {
    if (PackageNames.isSameParentPackage(url, AppSettings.getInstance().getHelpIssueGuid())) {
      notifyLoadStarted();
    }
    else if (!forceSynch) {
      IssueLoadTask loadTask = new IssueLoadTask(this);
      // The task receives two parameters, null and then the URL.
      loadTask.execute(null, url);
    }
    else {
      SyncClickListener listener = new SyncClickListener(this, url);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(TextIds.syncTitle);
      builder.setMessage(activity.getString(TextIds.syncMessage));
      builder.setPositiveButton(activity.getString(TextIds.yes), listener);
      builder.setNegativeButton(activity.getString(TextIds.no), listener);
      builder.show();
    }
  }

  /**
   * Returns false when the listener is already registered; HashSet equality decides what counts as
   * the same listener.
   */
  public static boolean addListener(ReaderCallback listener) {
    return listeners.add(listener);
  }

  public static boolean removeListener(ReaderCallback listener) {
    return listeners.remove(listener);
  }
  
  /**
   * Calls each listener on the caller's thread. A listener that registers or unregisters during
   * the loop makes the iterator throw ConcurrentModificationException.
   */
  final static void notifyIssueReady(String guid, boolean success) {
    Iterator i = listeners.iterator();
    while (i.hasNext()) {
      ((ReaderCallback) i.next()).onIssueReady(guid, success);
    }
  }

  static void notifyLoadStarted() {
    Iterator i = listeners.iterator();
    while (i.hasNext()) {
      ((ReaderCallback) i.next()).onLoadStarted();
    }
  }
  
  static void notifyLoadFailed() {
    Iterator i = listeners.iterator();
    while (i.hasNext()) {
      ((ReaderCallback) i.next()).onLoadFailed();
    }
  }
  
  /**
   * Does nothing below API 11. Showing also invalidates the options menu so it is rebuilt, and
   * tags a Menu screen when analytics is present.
   */
  public final void setActionBarVisible(boolean show) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (show) {
        activity.getActionBar().show();
        activity.invalidateOptionsMenu();
        if (AnalyticsManager.getInstance() != null) {
          AnalyticsManager.getInstance().tagScreen("Menu");
        }
      }
      else {
        activity.getActionBar().hide();
      }
    }
  }
  
  /**
   * An issue orientation code of 1 or 2 replaces the sensor value with that code. With any other
   * code, a sensor value of 0 becomes the opposite of the current display orientation, so a
   * landscape display gives ORIENTATION_PORTRAIT. Without an activity or an issue, the sensor
   * value is returned unchanged.
   */
  public final int getEffectiveOrientation(int sensorOrientation) {
    int effective = sensorOrientation;
    if (activity != null && this.issue != null) {
      int displayOrient = activity.getResources().getConfiguration().orientation;
      int invertedOrient = (displayOrient == Configuration.ORIENTATION_LANDSCAPE) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
      switch (issue.getOrientation()) {
        case 1:
          effective = 1;
          break;
        case 2:
          effective = 2;
          break;
        default:
          if (sensorOrientation == 0) {
            effective = invertedOrient;
          }
          break;
      }
    }
    return effective;
  }

}
