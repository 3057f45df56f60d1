/*
 * Abstract host activity for the reader. onCreate installs a ContentFragment tagged "content" in
 * the content frame, and every other screen is layered over it. The library and store screens hide
 * that fragment and add a grid (tablet) or list fragment on the back stack, so popping the back
 * stack removes the overlay and shows the content again. onPrepareOptionsMenu sets item visibility
 * from account, reader, store and review-mode state, and onOptionsItemSelected routes most items
 * to the ElMorroViewController singleton. As a ContentHost it turns download status callbacks into
 * dialogs, issue opening and event tracking, while onIssueReady clears firstRun so the review item
 * can appear.
 */
package com.ixvelia.alvavex;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.ixvelia.alvavex.analytics.AnalyticsManager;
import com.ixvelia.alvavex.download.DownloadManager;
import com.ixvelia.alvavex.download.DownloadOperation;
import com.ixvelia.alvavex.download.DownloadStatus;
import com.ixvelia.alvavex.download.ImportSource;
import com.ixvelia.alvavex.renderer.ContentFragment;
import com.ixvelia.alvavex.renderer.ElMorroViewController;
import com.ixvelia.alvavex.renderer.ContentHost;
import com.ixvelia.alvavex.renderer.bookmarksview.BookmarksDialog;
import com.ixvelia.alvavex.renderer.stack.LibraryDialogGrid;
import com.ixvelia.alvavex.renderer.stack.LibraryDialogList;
import com.ixvelia.alvavex.renderer.store.StoreDialogGrid;
import com.ixvelia.alvavex.renderer.store.StoreDialogList;
import com.ixvelia.alvavex.service.Account;
import com.ixvelia.alvavex.service.AppSettings;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.PackageNames;

public abstract class AlvaVexBrand extends FragmentActivity implements ContentHost {

    /**
     * Cleared only by onIssueReady. While it is true, the review menu item stays hidden in
     * review mode.
     */
    private boolean firstRun = true;
    /**
     * Bound to the looper of the thread that constructs the activity, which for an activity is the
     * main thread, so Runnables posted through it run on the UI thread.
     */
    protected final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs the brand id and build version parts to standard output before anything else runs,
        // so they are printed even if the setup below fails.
        System.out.println("Application - brandId=" + AppUtils.getBrandId(getApplicationContext())
                + ", buildMajorVersion=" + AppUtils.getBuildMajorVersion(getApplicationContext()) + ", buildMinorVersion="
                + AppUtils.getBuildMinorVersion(getApplicationContext()) + ", buildNumber="
                + AppUtils.getBuildNumber(getApplicationContext()));

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature must be called before setContentView or the platform throws. It runs only
        // below Honeycomb MR1, where the action bar block further down is skipped.
        if (!AppUtils.isHoneycombMr1OrLater()) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(LayoutIds.MAIN);

        // The "content" tag is how onOptionsItemSelected, showLibraryDialog and the store branch
        // find this fragment again. commit is asynchronous, so the fragment is attached after this
        // call rather than within it.
        ContentFragment contentFragment = new ContentFragment();
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(ViewIds.CONTENT_FRAME, contentFragment, "content");
        fragmentTransaction.commit();

        // On Honeycomb MR1 and later the action bar shows the logo, and the title text is hidden
        // even though it is set.
        if (AppUtils.isHoneycombMr1OrLater()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(AppUtils.getAppTitle(this));
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // Before Ice Cream Sandwich the action bar gets an explicit black background.
                if (!AppUtils.isIcsOrLater()) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("AlvaVexBrand", "onNewIntent: " + intent.toString());
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this newest intent instead of
        // the one that launched the activity.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResourceIds.MENU_ID, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d("AlvaVexBrand", "onDestroy");
        super.onDestroy();

        // Checks isInitialized first, so the DownloadManager singleton is only fetched and
        // suspended after it has been set up.
        if (DownloadManager.isInitialized()) {
            DownloadManager.getInstance().suspend();
        }
    }

    @Override
    protected void onPause() {
        // Dismisses the shared bookmarks dialog, if one is showing, before the activity pauses.
        BookmarksDialog dialog = BookmarksDialog.getInstance();
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Visible only when the account has an active subscription. If AppSettings is not yet
        // initialized, the item keeps whatever visibility it already had.
        MenuItem manageSubscriptionsMenuItem = menu.findItem(ViewIds.MENU_MANAGE_SUBSCRIPTIONS);
        if (manageSubscriptionsMenuItem != null) {
            if (AppSettings.isInitialized()) {
                Account account = AppSettings.getInstance().getAccount();
                if (account != null && account.getActiveSubscription() != null) {
                    manageSubscriptionsMenuItem.setVisible(true);
                } else {
                    manageSubscriptionsMenuItem.setVisible(false);
                }
            }
        }

        MenuItem tableOfContentsMenuItem = menu.findItem(ViewIds.MENU_TABLE_OF_CONTENTS);
        if (tableOfContentsMenuItem != null) {
            // Shown only when the current issue has table-of-contents verticals. If the controller
            // has not been created, the item is left as it was.
            if (ElMorroViewController.isCreated()) {
                ElMorroViewController elMorroViewController = ElMorroViewController.getInstance();
                if (elMorroViewController.getIssue() != null && elMorroViewController.getIssue().hasTocVerticals()) {
                    tableOfContentsMenuItem.setVisible(true);
                } else {
                    tableOfContentsMenuItem.setVisible(false);
                }

            }
        }

        MenuItem storeMenuItem = menu.findItem(ViewIds.MENU_STORE);
        if (storeMenuItem != null) {
            if (AppUtils.isStoreEnabled(this)) {
                storeMenuItem.setVisible(true);
            } else {
                storeMenuItem.setVisible(false);
            }
        }

        MenuItem liveMenuItem = menu.findItem(ViewIds.MENU_LIVE);
        if (liveMenuItem != null) {
            if (AppUtils.isLiveEnabled(this)) {
                liveMenuItem.setVisible(true);
            } else {
                liveMenuItem.setVisible(false);
            }
        }

        // This block runs after the store and live items were set above, so in review mode it
        // overrides them. Store and live end up hidden and disabled whatever isStoreEnabled or
        // isLiveEnabled returned, and the review help item is always shown.
        if (AppUtils.isReviewMode(getApplicationContext())) {
            MenuItem reviewMenuItem = menu.findItem(ViewIds.MENU_REVIEW);
            if (reviewMenuItem != null) {
                // The review item appears only after the first onIssueReady call.
                if (!firstRun) {
                    reviewMenuItem.setVisible(true);
                } else {
                    reviewMenuItem.setVisible(false);
                }
            }
            MenuItem reviewHelpMenuItem = menu.findItem(ViewIds.MENU_REVIEW_HELP);
            if (reviewHelpMenuItem != null) {
                reviewHelpMenuItem.setVisible(true);
            }
            MenuItem libraryMenuItem = menu.findItem(ViewIds.MENU_LIBRARY);
            if (libraryMenuItem != null) {
                libraryMenuItem.setVisible(false);
                libraryMenuItem.setEnabled(false);
            }
            MenuItem shareMenuItem = menu.findItem(ViewIds.MENU_SHARE);
            if (shareMenuItem != null) {
                shareMenuItem.setVisible(false);
                shareMenuItem.setEnabled(false);
            }
            MenuItem storeDialogMenuItem = menu.findItem(ViewIds.MENU_STORE);
            if (storeDialogMenuItem != null) {
                storeDialogMenuItem.setVisible(false);
                storeDialogMenuItem.setEnabled(false);
            }
            MenuItem helpDialogMenuItem = menu.findItem(ViewIds.MENU_HELP);
            if (helpDialogMenuItem != null) {
                helpDialogMenuItem.setVisible(false);
                helpDialogMenuItem.setEnabled(false);
            }
            MenuItem visitSiteMenuItem = menu.findItem(ViewIds.MENU_LIVE);
            if (visitSiteMenuItem != null) {
                visitSiteMenuItem.setVisible(false);
                visitSiteMenuItem.setEnabled(false);
            }
        } else {
            // Outside review mode both review items are hidden and the library item is shown,
            // while store and live keep the visibility chosen above.
            MenuItem reviewMenuItem = menu.findItem(ViewIds.MENU_REVIEW);
            if (reviewMenuItem != null) {
                reviewMenuItem.setVisible(false);
            }
            MenuItem reviewHelpMenuItem = menu.findItem(ViewIds.MENU_REVIEW_HELP);
            if (reviewHelpMenuItem != null) {
                reviewHelpMenuItem.setVisible(false);
            }

            MenuItem libraryMenuItem = menu.findItem(ViewIds.MENU_LIBRARY);
            if (libraryMenuItem != null) {
                libraryMenuItem.setVisible(true);
            }
            MenuItem shareMenuItem = menu.findItem(ViewIds.MENU_SHARE);
            if (shareMenuItem != null) {
                Account subscriptionAccount = AppSettings.getInstance().getAccount();
                if ((subscriptionAccount != null) && (subscriptionAccount.isSharingEnabled())) {
                    // Sharing needs both the account's sharing flag and at least one activity that
                    // accepts a text/plain ACTION_SEND with the default category. If either is
                    // missing, the item is hidden.
                    boolean shareIntentAvailable = false;
                    PackageManager packageManager = getApplicationContext().getPackageManager();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    if (packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        shareIntentAvailable = true;
                    }
                    if (shareIntentAvailable) {
                        shareMenuItem.setVisible(true);
                    } else {
                        shareMenuItem.setVisible(false);
                    }
                } else {
                    shareMenuItem.setVisible(false);
                }

            }
        }

        // Shown when the controller has a mapping, and left unchanged when the controller has not
        // been created yet.
        MenuItem playlistMenuItem = menu.findItem(ViewIds.MENU_PLAYLIST);
        if (playlistMenuItem != null) {
            if (ElMorroViewController.isCreated()) {
                if (ElMorroViewController.getInstance().hasMapping()) {
                    playlistMenuItem.setVisible(true);
                } else {
                    playlistMenuItem.setVisible(false);
                }
            }
        }

        MenuItem aboutMenuItem = menu.findItem(ViewIds.MENU_ABOUT);
        if (aboutMenuItem != null) {
            aboutMenuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is closed first for every item, including ids not handled below.
        ElMorroViewController.getInstance().closeDrawer();

        int id = item.getItemId();

        if (id == ViewIds.MENU_TABLE_OF_CONTENTS) {
            // If no fragment carries the "content" tag, the item is still reported as handled.
            ContentFragment contentView = (ContentFragment) getSupportFragmentManager().findFragmentByTag("content");
            if (contentView != null) {
                contentView.showTableOfContents();
            }
            return true;
        }

        if (id == ViewIds.MENU_BOOKMARKS) {
            // onPause later dismisses the dialog returned by BookmarksDialog.getInstance if it is
            // added.
            BookmarksDialog.create(getApplicationContext()).show(getSupportFragmentManager(), "bookmarks");
            return true;
        }

        if (id == ViewIds.MENU_LIBRARY) {
            // Popping first removes any library or store overlay already on top, so the new one
            // replaces it instead of stacking. The pop and the add are queued and run in that
            // order.
            getSupportFragmentManager().popBackStack();
            showLibraryDialog();
            return true;
        }

        if (id == ViewIds.MENU_STORE) {
            getSupportFragmentManager().popBackStack();

            FragmentManager fm = getSupportFragmentManager();
            Fragment contentFragment = fm.findFragmentByTag("content");
            FragmentTransaction ft = fm.beginTransaction();
            // Uses the same layering as showLibraryDialog, but the entry is recorded under the
            // "store" back-stack name and tagged as the Store screen.
            ft.hide(contentFragment);
            if (AppUtils.isTablet()) {
                ft.add(ViewIds.CONTENT_FRAME, new StoreDialogGrid());
            } else {
                ft.add(ViewIds.CONTENT_FRAME, new StoreDialogList());
            }
            ft.addToBackStack("store");
            ft.commit();

            // Analytics tagging is skipped when no AnalyticsManager instance exists.
            if (AnalyticsManager.getInstance() != null) {
                AnalyticsManager.getInstance().tagScreen("Store");
            }

            if (AppUtils.isHoneycombMr1OrLater()) {
                ActionBar actionBar = getActionBar();
                if (actionBar != null && !actionBar.isShowing()) {
                    actionBar.show();
                }
            }
            return true;
        }

        if (id == ViewIds.MENU_ABOUT) {
            ElMorroViewController.getInstance().showAbout(getApplicationContext());
            return true;
        }

        if (id == ViewIds.MENU_LIVE) {
            ElMorroViewController.getInstance().openLive();
            return true;
        }

        if (id == ViewIds.MENU_HELP) {
            // Help also pops any overlay before the controller shows its help view.
            getSupportFragmentManager().popBackStack();
            ElMorroViewController.getInstance().showHelp();
            return true;
        }

        if (id == ViewIds.MENU_MANAGE_SUBSCRIPTIONS) {
            ElMorroViewController.getInstance().showMyAccount();
            return true;
        }

        if (id == ViewIds.MENU_REVIEW) {
            ElMorroViewController.getInstance().showReview();
            return true;
        }

        if (id == ViewIds.MENU_PLAYLIST) {
            ElMorroViewController.getInstance().showPlaylist();
            return true;
        }

        if (id == ViewIds.MENU_REVIEW_HELP) {
            ElMorroViewController.getInstance().showReviewHelp();
            return true;
        }

        if (id == ViewIds.MENU_SHARE) {
            ElMorroViewController.getInstance().shareArticle();
            // After the share starts, the action bar is hidden again, as it is for any unhandled
            // id below.
            ElMorroViewController.getInstance().setActionBarVisible(false);
            return true;
        }

        ElMorroViewController.getInstance().setActionBarVisible(false);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An undefined orientation leaves the controller untouched. Portrait and landscape are
        // passed on. Any other defined value keeps the previous orientation but still closes
        // the drawer and notifies the controller.
        if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED) {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    ElMorroViewController.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    ElMorroViewController.getInstance().setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                    break;
            }
            ElMorroViewController.getInstance().closeDrawer();
            ElMorroViewController.getInstance().onOrientationChanged(ElMorroViewController.getInstance().getOrientation());
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides rather than removes the content fragment, so its view and state survive. Popping the
     * "library" entry reverses both the hide and the add and shows the content again. Tablets get
     * the grid and other devices get the list.
     */
    private void showLibraryDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment contentFragment = fm.findFragmentByTag("content");
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(contentFragment);
        if (AppUtils.isTablet()) {

            ft.add(ViewIds.CONTENT_FRAME, new LibraryDialogGrid());
        } else {
            ft.add(ViewIds.CONTENT_FRAME, new LibraryDialogList());
        }
        ft.addToBackStack("library");
        ft.commit();

        if (AnalyticsManager.getInstance() != null) {
            AnalyticsManager.getInstance().tagScreen("Library");
        }

        // Shows the action bar if it is hidden, so on Honeycomb MR1 and later the overlay always
        // opens with the bar visible.
        if (AppUtils.isHoneycombMr1OrLater()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null && !actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    /**
     * Branches on the operation first. For DOWNLOAD, STOP and RESUME are ignored, SUCCESS hands
     * the local file to AppSettings, and any other status shows a delivery-failed dialog and
     * tracks "Issue Delivery Failed". Every other operation is handled by the second switch.
     */
    @Override
    public final void onDownloadStatusChanged(DownloadStatus statusCode, DownloadOperation downloadOperation, String packageName, String localFileUrl, boolean isArchivalOperation, ImportSource importSource) {
        if (downloadOperation == DownloadOperation.DOWNLOAD) {
            switch (statusCode) {
                case STOP:
                case RESUME:
                    break;
                case SUCCESS:
                    AppSettings.getInstance().notifyDownloadCompleted(localFileUrl);
                    break;
                default: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(StringIds.DELIVERY_FAILED_TITLE));
                    builder.setMessage(getString(StringIds.DELIVERY_FAILED_MESSAGE));
                    builder.setNeutralButton(getString(StringIds.OK_BUTTON), new IssueDeliveryDismissListener(this));
                    builder.show();
                    ElMorroViewController.getInstance().trackIssueEvent(packageName, "Issue Delivery Failed");
                    break;
                }
            }
        } else {
            switch (statusCode) {
                case SUCCESS:
                    // An archival success asks the user first, and LibraryConfirmListener opens
                    // the issue only on the positive button.
                    if (isArchivalOperation) {

                        FragmentManager fragmentManager = this.getSupportFragmentManager();
                        LibraryConfirmListener confirmListener = new LibraryConfirmListener(this, packageName, fragmentManager);

                        // Both buttons share one listener, which tells them apart by the button id
                        // it receives.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(StringIds.OPEN_ISSUE_TITLE));
                        builder.setMessage(getString(StringIds.OPEN_ISSUE_MESSAGE));
                        builder.setPositiveButton(getString(StringIds.OPEN_ISSUE_POSITIVE), confirmListener);
                        builder.setNegativeButton(getString(StringIds.OPEN_ISSUE_NEGATIVE), confirmListener);

                        builder.show();
                    } else {
                        // A non-review import opens the issue straight away. When neither review
                        // mode nor the store is on, and the package shares its parent package with
                        // the current one, the library overlay is also shown over it.
                        if (importSource != ImportSource.REVIEW) {
                            ElMorroViewController.getInstance().openIssue(packageName);

                            if (!AppUtils.isReviewMode(this) && !AppUtils.isStoreEnabled(this)) {
                                if (PackageNames.isSameParentPackage(packageName, AppSettings.getInstance().getCurrentPackageName())) {
                                    showLibraryDialog();
                                }
                            }
                            // This break leaves the switch before the tracking call, so a
                            // non-review import records no "Issue Delivered" event. Archival and
                            // review-import successes do reach that call.
                            break;
                        } else {
                            // A review import only selects the issue here instead of opening it.
                            ElMorroViewController.getInstance().selectIssue(packageName, true);
                        }
                    }
                    ElMorroViewController.getInstance().trackIssueEvent(packageName, "Issue Delivered");
                    break;
                case ERROR_MIB_VERSION: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(StringIds.MIB_VERSION_TITLE));
                    builder.setMessage(getString(StringIds.MIB_VERSION_MESSAGE) + "4.3.");
                    builder.setNeutralButton(getString(StringIds.OK_BUTTON), new MibVersionDismissListener(this));
                    builder.show();
                    break;
                }
                default:
                    // Failed non-archival operations show nothing. Only archival failures produce
                    // the delivery-error dialog.
                    if (isArchivalOperation) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(this.getString(StringIds.DELIVERY_ERROR_TITLE));
                        builder.setMessage(this.getString(StringIds.DELIVERY_ERROR_MESSAGE));
                        builder.setNeutralButton(this.getString(StringIds.OK_BUTTON), new DeliveryErrorDismissListener(this));
                        builder.show();
                    }
                    break;
            }
        }
    }

    /**
     * Clears firstRun once, and later calls change nothing. The menu is not invalidated here, so
     * the review item becomes visible at the next onPrepareOptionsMenu.
     */
    @Override
    public final void onIssueReady() {
        if (firstRun) {
            firstRun = false;
        }
    }

}
