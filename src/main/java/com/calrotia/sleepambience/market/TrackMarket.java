/*
 * Runs the track market screen, which shows three tabbed lists of tracks from the Parse
 * "trackentity" class and lets the user upload, preview, remove and download tracks. The lists are
 * newest first, most popular and a user-filtered view, each fetched in pages of 40. Setup waits
 * for the first global layout so the fragments can build their columns, then binds the scroll
 * listeners and loads the first two tabs. Each load that runs marks its tab as loading and starts
 * a background query, and every returned object goes through parseTrack and addTrackToTab, which
 * starts one TrackLoadTask per track. Scroll events fetch further pages through the per-tab skip,
 * ready and load-more fields, and the refresh item shows a spinner while any tab is marked
 * loading. A download raises the remote download count, stores the track in the local
 * TrackDatabase, broadcasts the change and recomputes the track's popularity rating.
 */
package com.calrotia.sleepambience.market;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsFragmentActivity;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.Preferences;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.ThemeSelector;
import com.calrotia.sleepambience.TrackDatabase;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The activity is the click listener for track cards and the scroll listener for all three scroll
 * views. selectedTrackView is the card that the play, remove and download buttons act on.
 */
@SuppressWarnings("deprecation")
public class TrackMarket extends AnalyticsFragmentActivity implements
        OnClickListener, ScrollListener {
    /**
     * Holds whichever dialog was built last; each dialog's button handlers dismiss it through this
     * field.
     */
    AlertDialogBuilder dialog;

    /**
     * Static, so the preview-playing state belongs to the class rather than to one activity
     * instance. testTrack turns it on and stopTrackTest turns it off.
     */
    public static boolean testing = false;
    /**
     * While set, testTrack, removeTrack and downloadTrack do nothing; removeTrack sets it and
     * onResume always clears it.
     */
    private boolean removing;

    Global app;
    SharedPreferences prefs;

    /**
     * Each is set to 10000 when its tab starts a load and to the number of tracks received when a
     * page comes back with fewer than 40.
     */
    int recentCount, popularCount, filterCount;
    LinearLayout rootLayout;

    private MenuItem refreshItem;

    List<Fragment> fragments;
    private ViewPager viewPager;
    private TrackMarketPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

	/**
	 * Track-list containers and scroll views of the three fragments, filled in by
	 * bindScrollListeners. A null layout means that tab is not bound yet, and resetTabs and
	 * loadFilteredTracks then skip removing its tracks.
	 */
	private SideBySideLinearLayouts recentLayout, popularLayout, filterLayout;
	private SpecialScrollView recentScroll, popularScroll, filterScroll;
    /**
     * pendingTrackView is copied from the selection when a download starts, and the asynchronous
     * download callbacks re-enable and name that card even if the selection changes meanwhile.
     */
    TrackView selectedTrackView, pendingTrackView;

	/**
	 * Indexes into fragments and pager positions; they match the order in which setupTabs adds the
	 * fragments and their titles.
	 */
	private final int recentTab = 0, popularTab = 1, filterTab = 2;
	private final int pageSize = 40;
	/**
	 * Offsets passed to setSkip: reset to 0 for a fresh load and advanced by pageSize for each
	 * further page, giving 0, 40, 80 for three consecutive pages.
	 */
	private int recentSkip, popularSkip, filterSkip;
	/**
	 * A load-more flag makes the next query continue after the previous page instead of starting
	 * over. While a ready flag is true, onScrollChanged starts no load for that tab.
	 */
	boolean recentLoadMore = false, recentReady = true, popularLoadMore = false, popularReady = true, filterLoadMore = false, filterReady = true;

	/**
	 * One per tab; clearTabLoading removes the refresh spinner only once all three are false.
	 */
	private boolean recentLoading = false, popularLoading = false, filterLoading = false;

	/**
	 * Gets the application and preferences, builds the tabs and defers column setup and the first
	 * load to the first layout pass. It also starts listening for background colour changes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        app = ((Global) getApplicationContext());

        Global.logBreadcrumb(153);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate(savedInstanceState);

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_track_market);
        // The same background is rebuilt by backgroundReceiver whenever a
        // "backgroundColourChanged" local broadcast arrives.
        getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, false));

        // Must run before the layout listener below, which reads fragments.
        setupTabs();

        // Minimum card width in pixels. The fragments set up their columns from it here and again
        // in onConfigurationChanged, once the root view has real dimensions.
        final int minWidth = (int) getResources().getDimension(R.dimen.track_view_minimum_width);

        rootLayout = ((LinearLayout) findViewById(R.id.rootView));
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed at once, so column setup and the first load happen on one layout pass
                // only, not on every later relayout.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // A NullPointerException from column setup or listener binding ends this instance
                // and starts a new TrackMarket. The return skips the first load for the finished
                // instance.
                try {
                    ((RecentFragment) fragments.get(recentTab)).setupColumns(minWidth);
                    ((PopularFragment) fragments.get(popularTab)).setupColumns(minWidth);
                    ((FilterFragment) fragments.get(filterTab)).setupColumns(minWidth);
                    bindScrollListeners();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                    TrackMarket.this.finish();
                    Intent i = new Intent(TrackMarket.this, TrackMarket.class);
                    startActivity(i);

                    return;
                }

                // Without a network the lists stay empty and only a toast appears. scheduleRetry
                // then keeps trying to clear the refresh item's action view until the menu exists.
                if (app.isNetworkAvailable()) reloadTracks();
                else {
                    Toast.makeText(getApplicationContext(),
                            R.string.no_network, Toast.LENGTH_LONG).show();

                    scheduleRetry();
                }
            }
        });

		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, new IntentFilter("backgroundColourChanged"));
	}

    /**
     * Posts a retry every 5 ms on a Handler bound to the calling thread's looper until
     * clearTabLoading stops throwing.
     */
    final void scheduleRetry() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    clearTabLoading(12345); // throws while the refresh item does not exist yet, so this is retried until it does
                }
                catch (NullPointerException e) {
                    scheduleRetry();
                }
            }
        }, 5L);
    }
	
	/**
	 * Rebuilds the window background with the same arguments onCreate uses, so a colour change
	 * broadcast elsewhere shows here without a restart.
	 */
	private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getWindow().setBackgroundDrawable(app.createBackgroundDrawable(TrackMarket.this, false, false));
		}
	};

	@Override
	public void onStop() {
        Global.logBreadcrumb(154);

		super.onStop();
	}
	
	/**
	 * Starts loads for the recent and popular tabs only. Whether each starts at the first page
	 * depends on its load-more flag, so callers clear those flags first. The filter tab loads from
	 * onResume after its filters change, or from scrolling.
	 */
	final void reloadTracks() {
		((RecentFragment) fragments.get(recentTab)).showProgressDelayed();
        ((PopularFragment) fragments.get(popularTab)).showProgressDelayed();

		loadRecentTracks();
		loadPopularTracks();
    }
	
	/**
	 * Clears every tab's paging flags and cards, returns the filter tab to its message, and
	 * reloads recent and popular from the first page. The filter tab stays empty until its filters
	 * change or it is scrolled.
	 */
	private void resetTabs() {
		recentLoadMore = false;
		recentReady = true;
		
		if (recentLayout != null) ((RecentFragment) fragments.get(recentTab)).removeTracks();

		popularLoadMore = false;
		popularReady = true;
		
		if (popularLayout != null) ((PopularFragment) fragments.get(popularTab)).removeTracks();

		filterLoadMore = false;
		filterReady = true;

		if (filterLayout != null) ((FilterFragment) fragments.get(filterTab)).removeTracks();

		((FilterFragment) fragments.get(filterTab)).showFilterMessage();
		
		reloadTracks();
	}

	/**
	 * When the login screen closes, this activity comes back through onResume, which also clears
	 * removing.
	 */
	private void showLoginRequired() {
		Toast.makeText(getApplicationContext(),	getResources().getString(R.string.must_login), Toast.LENGTH_LONG).show();
		
		Intent i = new Intent(TrackMarket.this, LoginActivity.class);
		startActivityForResult(i, 848);
	}

	@Override
	protected void onPause() {
		// Preview playback stops whenever the screen leaves the foreground, which also puts the
		// play icon back on the selected card.
		stopTrackTest();

		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Clearing the load-more flags means the next load of any tab restarts at skip 0 instead
		// of continuing a page run.
		recentLoadMore = false;
		popularLoadMore = false;
		filterLoadMore = false;

		app.setUploadTrackChosen(false);

		removing = false;
		
		// The filter fragment's controls are refreshed from preferences on every resume. The
		// filtered query runs again only when the application reports a change, and that report is
		// cleared first so it triggers one reload.
		applyFilters();

		if (app.isFiltersChanged()) {
			app.setFiltersChanged(false);
			((FilterFragment) fragments.get(filterTab)).updateFilterViews();
			loadFilteredTracks();
		}

		super.onResume();
	}

	/**
	 * Passes the stored filter settings to the filter fragment. The defaults are all seven
	 * categories on and a download range of 0 to 10000, the same ones loadFilteredTracks uses, so
	 * an untouched filter sets no category condition.
	 */
	private void applyFilters() {
		((FilterFragment) fragments.get(filterTab))
				.setFilters(
						prefs.getBoolean("filter_beach", true),
						prefs.getBoolean("filter_city", true),
						prefs.getBoolean("filter_forest", true),
						prefs.getBoolean("filter_house", true),
						prefs.getBoolean("filter_meditation", true),
						prefs.getBoolean("filter_country", true),
						prefs.getBoolean("filter_instrumental", true),
						prefs.getInt("filter_min_downloads", 0),
						prefs.getInt("filter_max_downloads", 10000));
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);

		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_track_market, menu);

		// has_rated is set when the review prompt is accepted, after which the love-app item is
		// dropped each time the menu is built.
		if (prefs.getBoolean("has_rated", false))
			menu.removeItem(R.id.ab_love_app);

		// Kept so setTabLoading and clearTabLoading can swap its action view. It stays null until
		// the menu is created, which is what scheduleRetry waits for.
		refreshItem = menu.findItem(R.id.ab_refresh);

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Stays false for unhandled items and when uploading first needs a login.
	    boolean result = false;

		switch (item.getItemId()) {
            case android.R.id.home:
                Global.logBreadcrumb(207);

                onBackPressed();

                result = true;

                break;
            case R.id.ab_change_theme:
                Global.logBreadcrumb(252);

                startActivity(new Intent(this, ThemeSelector.class));

                overridePendingTransition(R.anim.pull_in_from_right, R.anim.stay_still);

                // The map declared in this case is reused by the later cases, since all cases of a
                // switch share one scope.
                Map<String, String> flurryParams = new HashMap<>();
                flurryParams.put("Activity", "TrackMarket");

                FlurryAgent.logEvent("Change theme selected from menu", flurryParams);

                result = true;

                break;
            case R.id.ab_settings:
                Global.logBreadcrumb(156);

                startActivity(new Intent(this, Preferences.class));

                flurryParams = new HashMap<>();
                flurryParams.put("Activity", "TrackMarket");

                FlurryAgent.logEvent("Settings selected from menu", flurryParams);

                result = true;

                break;
            case R.id.ab_love_app:
                Global.logBreadcrumb(241);

                flurryParams = new HashMap<>();
                flurryParams.put("Activity", "TrackMarket");

                FlurryAgent.logEvent("I love this app! selected from menu", flurryParams);

                dialog = new AlertDialogBuilder(this);
                dialog.setMessage(R.string.please_review);
                dialog.setLeftButton(R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Map<String, String> flurryParams = new HashMap<>();
                        flurryParams.put("Activity", "TrackMarket");

                        FlurryAgent.logEvent("Declined giving a review", flurryParams);
                    }
                });
                // Accepting opens the store page and saves has_rated synchronously with commit, so
                // the item is gone the next time the menu is built.
                dialog.setRightButton(R.string.dialog_ok, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calrotia.sleepambience"));
                        startActivity(intent);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("has_rated", true);
                        editor.commit();

                        Map<String, String> flurryParams = new HashMap<>();
                        flurryParams.put("Activity", "TrackMarket");

                        FlurryAgent.logEvent("Accepted giving a review", flurryParams);
                    }
                });
                dialog.create(this).show();

                result = true;

                break;
            case R.id.ab_refresh:
                // Each fragment's list is reset before resetTabs clears the paging flags and cards
                // and starts the new recent and popular queries.
                Global.logBreadcrumb(49);

                ((RecentFragment) fragments.get(recentTab)).resetTrackList();
                ((PopularFragment) fragments.get(popularTab)).resetTrackList();
                ((FilterFragment) fragments.get(filterTab)).resetTrackList();

                resetTabs();

                result = true;

                break;
            case R.id.ab_upload_track:
                Global.logBreadcrumb(155);

                flurryParams = new HashMap<>();
                flurryParams.put("Activity", "TrackMarket");

                FlurryAgent.logEvent("Upload track option selected", flurryParams);

                // Uploading needs a signed-in Parse user. TrackUpload's result returns to
                // onActivityResult under request code 9665.
                if (ParseUser.getCurrentUser() != null) {
                    Intent i = new Intent(this, TrackUpload.class);
                    startActivityForResult(i, 9665);

                    result = true;
                } else
                    showLoginRequired();

                break;
		}
		return result;
	}	
	
	@Override
	public void onClick(View v) {
		Global.logBreadcrumb(158);

		// The clicked view must be a TrackView, or the cast throws ClassCastException.
		TrackView trackView = ((TrackView) v);

		// Must run before selectedTrackView is reassigned, because stopTrackTest resets the play
		// icon on the card that was playing.
		stopTrackTest();

		// Clicking the expanded card collapses it. Clicking another card collapses the previous
		// selection before expanding the new one.
		if (trackView.isExpanded()) trackView.collapse();
		else {
			if (selectedTrackView != null) selectedTrackView.collapse();

			trackView.expand();
		}

		// The card becomes the selection even when it was just collapsed, so the card buttons
		// always act on the last card clicked.
		selectedTrackView = trackView;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the upload request is handled: on RESULT_OK, the description extra returned by
		// TrackUpload is uploaded.
		switch (requestCode) {
            case 9665:
                if (resultCode == RESULT_OK) uploadTrack(data.getStringExtra("com.calrotia.sleepambience.description"));

                break;
		}
	}

	/**
	 * Uploads the track the application holds in getUploadTrack, where index 1 is the name and
	 * indexes 2 and 3 are the two detail strings. The upload runs only if no market entry already
	 * has that name. The name check and the save both run in the background; failure of either
	 * shows the generic error toast, and a taken name shows a dialog instead.
	 */
	private void uploadTrack(final String description) {
	    if (ParseUser.getCurrentUser() != null) {
	        // Global.isSupported gates every market query in this class; when it returns false,
	        // only the operation-limit toast is shown.
	        if (Global.isSupported()) {
                Toast.makeText(getApplicationContext(),
                        R.string.uploading_track, Toast.LENGTH_LONG).show();

                ParseQuery<ParseObject> query = ParseQuery.getQuery("trackentity");
                query.whereEqualTo("trackname", app.getUploadTrack()[1]);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> trackEntities, ParseException e) {
                        if (e == null) {
                            Global.logBreadcrumb(230);

                            // An empty or null result means the name is free.
                            if (trackEntities == null || trackEntities.size() <= 0) {
                                String[] currTrackDetails = app.getUploadTrack();
                                // Eight flags, one per category, stored below in index order.
                                // Index 7 (custom) is saved, but neither parseTrack nor the filter
                                // query reads it.
                                boolean[] usesCategory = Global.checkSoundCategories(TrackMarket.this, currTrackDetails[2], currTrackDetails[3]);

                                final ParseObject trackObject = new ParseObject(
                                        "trackentity");
                                trackObject.put("trackname",
                                        currTrackDetails[1]);
                                trackObject.put("contdetails",
                                        currTrackDetails[2]);
                                trackObject.put("interdetails",
                                        currTrackDetails[3]);
                                trackObject.put("username",
                                        ParseUser.getCurrentUser().getUsername());
                                trackObject.put("description", description);
                                trackObject.put("usesbeach", usesCategory[0]);
                                trackObject.put("usescity", usesCategory[1]);
                                trackObject.put("usesforest", usesCategory[2]);
                                trackObject.put("useshouse", usesCategory[3]);
                                trackObject.put("usesmeditation", usesCategory[4]);
                                trackObject.put("usescountry", usesCategory[5]);
                                trackObject.put("usesinstrumental", usesCategory[6]);
                                trackObject.put("usescustom", usesCategory[7]);
                                trackObject.put("user",
                                        ParseUser.getCurrentUser());
                                trackObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Map<String, String> flurryParams = new HashMap<>();

                                        if (e == null) {
                                            Global.logBreadcrumb(160);

                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    R.string.track_uploaded,
                                                    Toast.LENGTH_LONG).show();

                                            flurryParams.put("Activity", "TrackMarket");

                                            FlurryAgent.logEvent("Track uploaded to market", flurryParams);
                                        } else {
                                            Global.logBreadcrumb(161);

                                            e.printStackTrace();
                                            showError();

                                            flurryParams.put("Activity", "TrackMarket");

                                            FlurryAgent.logEvent("Failed to upload track to market", flurryParams);
                                        }
                                    }
                                });
                            } else {
                                Global.logBreadcrumb(234);

                                Map<String, String> flurryParams = new HashMap<>();
                                flurryParams.put("Activity", "TrackMarket");

                                FlurryAgent.logEvent("User tried to upload track with unavailable name", flurryParams);

                                dialog = new AlertDialogBuilder(TrackMarket.this);
                                dialog.setMessage(R.string.name_not_available);
                                dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.create(TrackMarket.this).show();
                            }
                        } else {
                            Global.logBreadcrumb(213);

                            e.printStackTrace();
                            showError();

                            Map<String, String> flurryParams = new HashMap<>();
                            flurryParams.put("Activity", "TrackMarket");

                            FlurryAgent.logEvent("Failed to check if name of track is taken in market", flurryParams);
                        }
                    }
                });
            } else
                Toast.makeText(getApplicationContext(), R.string.database_operation_limit_reached, Toast.LENGTH_LONG).show();
        } else
            showLoginRequired();
	}

	/**
	 * Requests one page of up to 40 tracks, newest first. Each result is turned into a MarketTrack
	 * and handed to addTrackToTab with its index in the page. A short page ends paging, an empty
	 * page shows a no-tracks toast, and a failure shows an error unless more pages were being
	 * loaded.
	 */
	public void loadRecentTracks() {
        Global.logBreadcrumb(163);

        if (Global.isSupported()) {
            setTabLoading(recentTab);

            // Placeholder until a short page reports the real number; a full page leaves it at
            // 10000.
            recentCount = 10000;

            Map<String, String> flurryParams = new HashMap<>();
            flurryParams.put("Activity", "TrackMarket");
            flurryParams.put("Loading more tracks", "" + recentLoadMore);

            // Timed event, ended in both branches of the query callback.
            FlurryAgent.logEvent("Get recent tracks from market", flurryParams, true);

            // On consecutive calls with load-more set, the skip goes 0, 40, 80; any call without
            // it starts again from 0.
            if (recentLoadMore) recentSkip += pageSize;
            else recentSkip = 0;

            ParseQuery<ParseObject> query = ParseQuery.getQuery("trackentity");
            query.orderByDescending("createdAt");
            query.setLimit(pageSize);
            query.setSkip(recentSkip);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> trackEntities, ParseException e) {
                    if (e == null) {
                        Global.logBreadcrumb(164);

                        FlurryAgent.endTimedEvent("Get recent tracks from market");

                        ((RecentFragment) fragments.get(recentTab)).resetTrackList();

                        // This path does not call clearTabLoading, so the tab stays marked as
                        // loading until loadMoreTracks or another clearTabLoading call clears it.
                        if (trackEntities != null && !trackEntities.isEmpty()) {
                            int added = 0;
                            for (int j = 0; j < trackEntities.size(); j++) {
                                addTrackToTab(recentTab, parseTrack(trackEntities.get(j)), j);
                                added++;
                            }
                            // With 25 results, recentCount becomes 25, the ready flag is set,
                            // load-more is cleared and the progress is hidden. With exactly 40,
                            // none of this changes.
                            if (added < pageSize) {
                                recentCount = added;
                                recentReady = true;
                                recentLoadMore = false;

                                ((RecentFragment) fragments.get(recentTab)).hideProgress();
                            }
                        } else {
                            ((RecentFragment) fragments.get(recentTab)).hideProgress();
                            clearTabLoading(recentTab);
                            Toast.makeText(getApplicationContext(), R.string.no_tracks, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Global.logBreadcrumb(165);

                        FlurryAgent.endTimedEvent("Get recent tracks from market");

                        Map<String, String> flurryParams = new HashMap<>();
                        flurryParams.put("Activity", "TrackMarket");

                        FlurryAgent.logEvent("Failed to get recent tracks from market", flurryParams);

                        // The loading mark is cleared whatever the failure.
                        clearTabLoading(recentTab);

                        // A failed first page hides the progress and shows the error toast. A
                        // failed later page resets the list instead and shows no toast.
                        if (!recentLoadMore)
                            ((RecentFragment) fragments.get(recentTab)).hideProgress();
                        if (recentLoadMore)
                            ((RecentFragment) fragments.get(recentTab)).resetTrackList();
                        else
                            showError();
                    }
                }
            });
        } else
			Toast.makeText(getApplicationContext(), R.string.database_operation_limit_reached, Toast.LENGTH_LONG).show();
	}

	/**
	 * Same paging, counting and error handling as loadRecentTracks, but ordered by the stored
	 * popularityrating field, which updatePopularity rewrites after each download.
	 */
	public void loadPopularTracks() {
        Global.logBreadcrumb(166);

        if (Global.isSupported()) {
            setTabLoading(popularTab);

            popularCount = 10000;

            Map<String, String> flurryParams = new HashMap<>();
            flurryParams.put("Activity", "TrackMarket");
            flurryParams.put("Loading more tracks", "" + popularLoadMore);

            FlurryAgent.logEvent("Get popular tracks from market", flurryParams, true);

            // Same skip rule as the recent tab: 0 for a fresh load, plus 40 for each further page.
            if (popularLoadMore) popularSkip += pageSize;
            else popularSkip = 0;

            ParseQuery<ParseObject> query = ParseQuery.getQuery("trackentity");
            query.orderByDescending("popularityrating");
            query.setLimit(pageSize);
            query.setSkip(popularSkip);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> trackEntities, ParseException e) {
                    if (e == null) {
                        Global.logBreadcrumb(167);

                        FlurryAgent.endTimedEvent("Get popular tracks from market");

                        ((PopularFragment) fragments.get(popularTab)).resetTrackList();

                        if (trackEntities != null && !trackEntities.isEmpty()) {
                            int added = 0;
                            for (int j = 0; j < trackEntities.size(); j++) {
                                addTrackToTab(popularTab, parseTrack(trackEntities.get(j)), j);
                                added++;
                            }
                            // A short page, for example 12 tracks, sets popularCount to 12 and
                            // ends paging; a full page of 40 changes nothing here.
                            if (added < pageSize) {
                                popularCount = added;
                                popularReady = true;
                                popularLoadMore = false;

                                ((PopularFragment) fragments.get(popularTab)).hideProgress();
                            }
                        } else {
                            ((PopularFragment) fragments.get(popularTab)).hideProgress();
                            clearTabLoading(popularTab);
                            Toast.makeText(getApplicationContext(), R.string.no_tracks, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Global.logBreadcrumb(168);

                        FlurryAgent.endTimedEvent("Get popular tracks from market");

                        Map<String, String> flurryParams = new HashMap<>();
                        flurryParams.put("Activity", "TrackMarket");

                        FlurryAgent.logEvent("Failed to get popular tracks from market", flurryParams);

                        clearTabLoading(popularTab);

                        if (!popularLoadMore)
                            ((PopularFragment) fragments.get(popularTab)).hideProgress();
                        if (popularLoadMore)
                            ((PopularFragment) fragments.get(popularTab)).resetTrackList();
                        else
                            showError();
                    }
                }
            });
        } else
			Toast.makeText(getApplicationContext(), R.string.database_operation_limit_reached, Toast.LENGTH_LONG).show();
	}

	/**
	 * Unlike the other two loaders, this one clears its tab itself on a fresh load: it resets the
	 * flags, removes the cards and hides the filter message. Its query is built from the same
	 * preferences that applyFilters shows.
	 */
	public void loadFilteredTracks() {
        Global.logBreadcrumb(169);

        if (Global.isSupported()) {
            setTabLoading(filterTab);

            filterCount = 10000;

            Map<String, String> flurryParams = new HashMap<>();
            flurryParams.put("Activity", "TrackMarket");
            flurryParams.put("Loading more tracks", "" + filterLoadMore);

            FlurryAgent.logEvent("Get filtered tracks from market", flurryParams, true);

            ((FilterFragment) fragments.get(filterTab)).showProgressDelayed();

            // Only a load-more call keeps the existing cards and advances the skip by 40.
            if (filterLoadMore) filterSkip += pageSize;
            else {
                filterLoadMore = false;
                filterReady = true;

                if (filterLayout != null) ((FilterFragment) fragments.get(filterTab)).removeTracks();

                filterSkip = 0;

                ((FilterFragment) fragments.get(filterTab)).hideFilterMessage();
            }

            ParseQuery<ParseObject> query = ParseQuery.getQuery("trackentity");
            String orderByWhat = null;
            // filter_order 0 sorts by creation time, 1 by popularity rating and 2 by download
            // count, all descending.
            if (prefs.getInt("filter_order", 0) == 0)
                orderByWhat = "createdAt";
            else if (prefs.getInt("filter_order", 0) == 1)
                orderByWhat = "popularityrating";
            else if (prefs.getInt("filter_order", 0) == 2)
                orderByWhat = "numberdownloads";

	        query.orderByDescending(orderByWhat);
	        query.setLimit(pageSize);
	        query.setSkip(filterSkip);
            // Inclusive download-count range, 0 to 10000 by default.
            query.whereGreaterThanOrEqualTo("numberdownloads", prefs.getInt("filter_min_downloads", 0));
            query.whereLessThanOrEqualTo("numberdownloads", prefs.getInt("filter_max_downloads", 10000));
            // A category that is switched off excludes every track using it; a category left on
            // adds no condition, so tracks with or without it pass. For example, forest off with a
            // range of 5 to 100 returns tracks with 5 to 100 downloads whose usesforest is false.
            if (prefs.getBoolean("filter_beach", true) == false)
                query.whereEqualTo("usesbeach", false);
            if (prefs.getBoolean("filter_city", true) == false)
                query.whereEqualTo("usescity", false);
            if (prefs.getBoolean("filter_forest", true) == false)
                query.whereEqualTo("usesforest", false);
            if (prefs.getBoolean("filter_house", true) == false)
                query.whereEqualTo("useshouse", false);
            if (prefs.getBoolean("filter_meditation", true) == false)
                query.whereEqualTo("usesmeditation", false);
            if (prefs.getBoolean("filter_country", true) == false)
                query.whereEqualTo("usescountry", false);
            if (prefs.getBoolean("filter_instrumental", true) == false)
                query.whereEqualTo("usesinstrumental", false);
            query.findInBackground(new FindCallback<ParseObject>() {
			    public void done(List<ParseObject> trackEntities, ParseException e) {
			        if (e == null) {
                        Global.logBreadcrumb(170);

                        FlurryAgent.endTimedEvent("Get filtered tracks from market");

                        ((FilterFragment) fragments.get(filterTab)).resetTrackList();

			            if (trackEntities != null && !trackEntities.isEmpty()) {
			                int added = 0;
			                for (int j = 0; j < trackEntities.size(); j++) {
			                	addTrackToTab(filterTab, parseTrack(trackEntities.get(j)), j);
			                	added++;
			                }
			                if (added < pageSize) {
			                    filterCount = added;

			                    filterReady = true;
			                    filterLoadMore = false;

				            	((FilterFragment) fragments.get(filterTab)).hideProgress();
			                }
			            } 
			            else {
			            	((FilterFragment) fragments.get(filterTab)).hideProgress();
			            	clearTabLoading(filterTab);
			            	Toast.makeText(getApplicationContext(), R.string.no_tracks, Toast.LENGTH_LONG).show();
			            }
			        } else {
                        Global.logBreadcrumb(171);

                        FlurryAgent.endTimedEvent("Get filtered tracks from market");

                        Map<String, String> flurryParams = new HashMap<>();
                        flurryParams.put("Activity", "TrackMarket");

                        FlurryAgent.logEvent("Failed to get filtered tracks from market", flurryParams);

                        clearTabLoading(filterTab);

			        	if (!filterLoadMore) ((FilterFragment) fragments.get(filterTab)).hideProgress();
			        	if (filterLoadMore) ((FilterFragment) fragments.get(filterTab)).resetTrackList();
			        	else showError();
			        }
			    }
			});
        } else
			Toast.makeText(getApplicationContext(), R.string.database_operation_limit_reached, Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies the fields a card needs from a trackentity object into a MarketTrack. The
	 * custom-category flag, popularity rating and user pointer are not read.
	 */
	private MarketTrack parseTrack(ParseObject trackObject) {
		String trackname = trackObject.getString("trackname");
		String contdetails = trackObject.getString("contdetails");
		String interdetails = trackObject.getString("interdetails");
		String username = trackObject.getString("username");
		String description = trackObject.getString("description");
		int numdownloads = trackObject.getInt("numberdownloads");
		boolean usesBeach = trackObject.getBoolean("usesbeach");
		boolean usesCity = trackObject.getBoolean("usescity");
		boolean usesForest = trackObject.getBoolean("usesforest");
		boolean usesHouse = trackObject.getBoolean("useshouse");
		boolean usesMeditation = trackObject.getBoolean("usesmeditation");
		boolean usesCountry = trackObject.getBoolean("usescountry");	
		boolean usesInstrumental = trackObject.getBoolean("usesinstrumental");
		
		return new MarketTrack(trackname, contdetails, interdetails, username, description, numdownloads, usesBeach, usesCity, usesForest, usesHouse, usesMeditation, usesCountry, usesInstrumental);
	}
	
	/**
	 * Packs tab, track and index into the Object array that TrackLoadTask.execute takes. One task
	 * starts per track, so a full page starts 40 tasks.
	 */
	final void addTrackToTab(int tab, MarketTrack track, int index) {
		Object[] trackDetails = new Object[3];
		trackDetails[0] = tab; 
		trackDetails[1] = track;
		trackDetails[2] = index;
	
		TrackLoadTask task = new TrackLoadTask(this);
		task.execute(trackDetails);
    }
	
	/**
	 * Generic failure toast shared by the load, upload, remove and download paths.
	 */
	final void showError() {
		Toast.makeText(getApplicationContext(),
				R.string.track_market_error, Toast.LENGTH_LONG)
				.show();
	}
	
	/**
	 * Toggles preview playback of the selected card's sounds, so a second press stops it. It needs
	 * selectedTrackView to be set and does nothing while removing is set.
	 */
	public void testTrack(View view) {
        Global.logBreadcrumb(175);

		if (!removing) {
			String[] currTrackDetails = selectedTrackView.getDetailsForTest();
			
			if (testing) stopTrackTest();
			else {
				app.playTempSounds(currTrackDetails);
				testing = true;
				selectedTrackView.showStopIcon();

                final Map<String, String> flurryParams = new HashMap<>();
                flurryParams.put("Activity", "TrackMarket");

                FlurryAgent.logEvent("Testing track", flurryParams);
			}
		}
	}
	
	/**
	 * Does nothing unless a preview is playing. Otherwise it restores the play icon on the
	 * selected card, clears the flag and stops the application's playback.
	 */
	public void stopTrackTest() {
		if (testing) {
			selectedTrackView.showPlayIcon();
			testing = false;
			app.stopPlayback();
		}
	}

	/**
	 * removing is set before either branch. Without a signed-in user it stays set until onResume
	 * runs after the login screen returns, so the card buttons are ignored meanwhile.
	 */
	public void removeTrack(View view) {
        Global.logBreadcrumb(178);

		if (!removing) {
			removing = true;
			if (ParseUser.getCurrentUser() == null)
				showLoginRequired();
			else
				showRemoveConfirm();
		}
	}

	/**
	 * Asks before deleting. Confirming looks up the selected track by name on the market and
	 * deletes the first match. Only after the server confirms the delete does the preview stop and
	 * the card leave the list.
	 */
	@SuppressWarnings("deprecation")
	private void showRemoveConfirm() {
		dialog = new AlertDialogBuilder(this);
		dialog.setMessage(R.string.confirm_remove);
		dialog.setLeftButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.remove, new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			
				Toast.makeText(getApplicationContext(),
						R.string.removing_track, Toast.LENGTH_LONG).show();

				ParseQuery<ParseObject> query = ParseQuery
								.getQuery("trackentity");
						query.whereEqualTo("trackname", selectedTrackView
				.getTrack().getTrackName());
				query.findInBackground(new FindCallback<ParseObject>() {
							@Override
							public void done(
									List<ParseObject> trackEntities,
									ParseException e) {
								// A track already gone from the market fails like an unreachable market.
								if (e == null && !trackEntities.isEmpty()) {
									ParseObject trackToDelete = trackEntities
											.get(0);
									trackToDelete
											.deleteInBackground(new DeleteCallback() {
												@Override
												public void done(
														ParseException e) {
													if (e == null) {
														Global.logBreadcrumb(179);

														// The card is taken off screen through the
														// LinearLayout three parents above it, which depends
														// on how the fragments nest their cards.
														stopTrackTest();

														((LinearLayout) selectedTrackView
																.getParent().getParent().getParent())
																.removeView(selectedTrackView);

														Toast.makeText(
																getApplicationContext(),
																R.string.track_removed,
																Toast.LENGTH_SHORT)
																.show();

                                                        Map<String, String> flurryParams = new HashMap<>();
                                                        flurryParams.put("Activity", "TrackMarket");

                                                        FlurryAgent.logEvent("Track deleted from market", flurryParams);
													} else {
                                                        Global.logBreadcrumb(180);

                                                        showError();
                                                    }
												}
											});
								} else {
                                    Global.logBreadcrumb(180);

                                    showError();
                                }
							}
						});
			}
		});
		dialog.create(this).show();
		
		// Cleared right after show() returns, while the prompt is still on screen.
		removing = false;
	}

	/**
	 * Disables the selected card's download button at once, then re-enables it on every exit: the
	 * already-downloaded dialog, or any outcome of startDownload. Names are compared with
	 * String.equals, so the match is exact and case-sensitive.
	 */
	public void downloadTrack(View view) {
        Global.logBreadcrumb(181);

		if (!removing) {
			pendingTrackView = selectedTrackView;
	
			pendingTrackView.disableDownload();

			boolean found = false;

			// Names of tracks already in the local database; an empty database gives an empty
			// array and no match.
			String[] prevTracks = getDownloadedTrackNames();
			int i = 0;
			while (i < prevTracks.length) {
				if (pendingTrackView.getTrackName().equals(prevTracks[i])) {
					found = true;

					dialog = new AlertDialogBuilder(this);
					dialog.setMessage(R.string.already_downloaded);
					dialog.setMiddleButton(R.string.dialog_ok,
							new OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
					dialog.create(this).show();

					pendingTrackView.enableDownload();

					break;
				}
				i++;
			}
			if (!found)	startDownload();
		}
	}

	/**
	 * Shows an indeterminate progress dialog that cannot be cancelled, finds the track on the
	 * market by name and raises its download count. Only after that save succeeds is the track
	 * stored locally. Every outcome dismisses the dialog and re-enables the download button.
	 */
	private void startDownload() {
		final ProgressDialog progress = ProgressDialog.show(this, "", getResources().getString(R.string.getting_track), true, false);

		final MarketTrack track = pendingTrackView.getTrack();

		ParseQuery<ParseObject> query = ParseQuery.getQuery("trackentity");
        query.whereEqualTo("trackname", track.getTrackName());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> trackEntities, ParseException e) {
				// A track no longer in the market fails like an unreachable market.
				if (e == null && !trackEntities.isEmpty()) {
					final ParseObject trackObject = trackEntities.get(0);
					// The increment is applied by the save below; if the save fails, no local copy
					// is made.
					trackObject.increment("numberdownloads");
					trackObject.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								// Stores the name and both detail strings locally; the database is
								// opened and closed within this callback.
								TrackDatabase db = new TrackDatabase(TrackMarket.this);
								db.openWritable();
								db.insertTrack(track.getTrackName(), track.getContDetails(), track.getInterDetails());
								db.close();

								// Notifies receivers registered with LocalBroadcastManager for
								// this action that the local track list changed.
								Intent i = new Intent("trackAddedOrDeletedOrEdited");
								LocalBroadcastManager.getInstance(TrackMarket.this).sendBroadcast(i);

								pendingTrackView.enableDownload();

								progress.dismiss();

								Global.logBreadcrumb(47);

								Toast.makeText(getApplicationContext(), "\"" + pendingTrackView.getTrackName()+ "\" " +
												getResources().getString(R.string.track_added), Toast.LENGTH_LONG).show();

                                Map<String, String> flurryParams = new HashMap<>();
                                flurryParams.put("Activity", "TrackMarket");

                                FlurryAgent.logEvent("Track downloaded", flurryParams);

								// Runs after the increment is saved, so the count it reads
								// includes this download and the object's creation time is
								// available.
								updatePopularity(trackObject);
							} else {
								pendingTrackView.enableDownload();

								progress.dismiss();

								Global.logBreadcrumb(46);

								e.printStackTrace();
								showError();

                                Map<String, String> flurryParams = new HashMap<>();
                                flurryParams.put("Activity", "TrackMarket");

                                FlurryAgent.logEvent("Failed to increment downloads", flurryParams);
							}
						}
					});
				} else {
					pendingTrackView.enableDownload();

					progress.dismiss();

					Global.logBreadcrumb(46);

					if (e != null) e.printStackTrace();
					showError();

                    Map<String, String> flurryParams = new HashMap<>();
                    flurryParams.put("Activity", "TrackMarket");

                    FlurryAgent.logEvent("Failed to increment downloads", flurryParams);
				}
            }
        });
	}

    /**
     * Rating is downloads × 100 / days, in integer arithmetic, where days is whole days since
     * upload with a minimum of 7. Tracks with more than 30 downloads uploaded before the cutoff
     * date built below get 365 extra days. For example, 20 downloads after 3 days gives 2000 / 7 =
     * 285, and 60 downloads at 100 days before the cutoff gives 6000 / 465 = 12. The result is
     * saved in the background with no callback.
     */
    @SuppressWarnings("deprecation")
    private void updatePopularity(ParseObject trackObject) {
        Calendar april1 = Calendar.getInstance();
        april1.set(2014, Calendar.APRIL, 1, 0, 0, 0);
        Calendar uploadDate = Calendar.getInstance();
        uploadDate.setTimeInMillis(trackObject.getCreatedAt().getTime());
        int daysPassedSinceUploaded = (int) daysBetween(uploadDate, Calendar.getInstance());
        int numDownloaded = trackObject.getInt("numberdownloads");
        // The floor of 7 caps the rating of very new uploads and keeps the divisor above zero on
        // the upload day.
        if (daysPassedSinceUploaded < 7)
            daysPassedSinceUploaded = 7;
        if (numDownloaded > 30 && uploadDate.before(april1))
            daysPassedSinceUploaded += 365;
        trackObject.put("popularityrating", numDownloaded * 100 / daysPassedSinceUploaded);

        trackObject.saveInBackground();
    }

    /**
     * Returns 0 when both dates fall on the same calendar day of the same era and year. Otherwise
     * it returns the absolute whole-day difference, so argument order does not matter. For
     * example, an upload at 23:30 and a check at 00:10 two days later gives 2.
     */
    private long daysBetween(Calendar startDate, Calendar endDate) {
        long daysBetween;
        if (startDate.get(Calendar.ERA) == endDate.get(Calendar.ERA)
                && startDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)
                && startDate.get(Calendar.DAY_OF_YEAR) == endDate.get(Calendar.DAY_OF_YEAR)) {
            daysBetween = 0L;
        } else {
            // compare both dates at midnight so only whole days count
            Calendar start = (Calendar) startDate.clone();
            // Clones keep the caller's calendars unchanged when the time fields are zeroed.
            Calendar end = (Calendar) endDate.clone();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            daysBetween = Math.abs((start.getTimeInMillis() - end.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
        }
        return daysBetween;
    }

	public String[] getDownloadedTrackNames() {
		TrackDatabase db = new TrackDatabase(this);
		db.openReadable();
		
		// Assumes local ids run from 1 to countTracks() with no gaps, and that element 1 of
		// getTrack holds the name.
		int totalNumberTracks = (int) db.countTracks();
		String[] prevTracks = new String[totalNumberTracks];

		for (int i = 0; i < prevTracks.length; i++)
			prevTracks[i] = db.getTrack(i + 1)[1];
		
		db.close();
		
		return prevTracks;
	}
	
	/**
	 * Builds the three fragments in tab-index order, attaches them to the pager and tab strip, and
	 * shows the recent tab first. The titles array must keep the same order as the tab constants.
	 */
	private void setupTabs() {
		String[] titles = { "Recent", "Popular", "Filter" };
		
		fragments = new Vector<>();
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	    viewPager = (ViewPager) super.findViewById(R.id.pager);

	    fragments.add(Fragment.instantiate(this, RecentFragment.class.getName()));
	    fragments.add(Fragment.instantiate(this, PopularFragment.class.getName()));
	    fragments.add(Fragment.instantiate(this, FilterFragment.class.getName()));
		
	    pagerAdapter = new TrackMarketPagerAdapter(this, super.getSupportFragmentManager(), fragments, titles);
	    viewPager.setAdapter(pagerAdapter);
	    // A limit of 2 with three pages keeps every fragment alive whichever tab is showing, so
	    // the casts of fragments.get(...) and the calls on their views still work for off-screen
	    // tabs.
	    viewPager.setOffscreenPageLimit(2);
	    
	    tabStrip.setViewPager(viewPager);
	    tabStrip.setIndicatorColorResource(R.color.view_pager_indicator);
	    tabStrip.setUnderlineColorResource(R.color.view_pager_divider);
	    tabStrip.setDividerColorResource(R.color.view_pager_divider);
		// Indicator height of 6 dp, converted to pixels.
		tabStrip.setIndicatorHeight(Global.dpToPx(6));
		tabStrip.setTextColorResource(R.color.white);
	    viewPager.setCurrentItem(recentTab);
	}
	
	public void adjustFilter(View view) {
        Global.logBreadcrumb(183);

		startActivity(new Intent(this, FilterSetup.class));
	}

	/**
	 * Picks the tab by the scroll view's id. A tab starts its next page only while its ready flag
	 * is false. Setting the flag true before loading stops later scroll events from starting a
	 * duplicate query, and load-more makes the loader advance the skip by 40.
	 */
	@Override
	public void onScrollChanged(SpecialScrollView scrollView, int l, int t, int oldl, int oldt) {
		switch (scrollView.getId()) {
	        case R.id.svTracksRecent:
	            if (!recentReady) {
                    Global.logBreadcrumb(184);

	            	recentReady = true;
	            	recentLoadMore = true;
		            loadRecentTracks();
	            }
	
	            break;
	        case R.id.svTracksPopular:
	            if (!popularReady) {
                    Global.logBreadcrumb(205);

	            	popularReady = true;
	            	popularLoadMore = true;
		            loadPopularTracks();
	            }
	
	            break;
	        case R.id.svTracksFilter:
	            if (!filterReady) {
                    Global.logBreadcrumb(206);

	            	filterReady = true;
	            	filterLoadMore = true;
	            	loadFilteredTracks();
	            }
	
	            break;
		}
	}
	
	/**
	 * Binds each tab only once: a tab whose scroll view is already stored keeps its listener and
	 * layout on later calls. If a fragment has no scroll view yet, the activity restarts and the
	 * tabs after it stay unbound.
	 */
	final void bindScrollListeners() {
		if (recentScroll == null) {
	    	recentScroll = ((RecentFragment) fragments.get(recentTab)).getScrollView();
	    	if (recentScroll == null) {
	    		finish();
				startActivity(new Intent(this, TrackMarket.class));

				return;
			}
	    	recentScroll.setScrollToBottomListener(this);
	    	
	    	recentLayout = ((RecentFragment) fragments.get(recentTab)).getTrackList();
		}
		if (popularScroll == null) {
	    	popularScroll = ((PopularFragment) fragments.get(popularTab)).getScrollView();
	    	if (popularScroll == null) {
	    		finish();
				startActivity(new Intent(this, TrackMarket.class));

				return;
			}
	    	popularScroll.setScrollToBottomListener(this);
	    	
	    	popularLayout = ((PopularFragment) fragments.get(popularTab)).getTrackList();
		}
		if (filterScroll == null) {
	    	filterScroll = ((FilterFragment) fragments.get(filterTab)).getScrollView();
	    	if (filterScroll == null) {
	    		finish();
				startActivity(new Intent(this, TrackMarket.class));

				return;
			}
            else {
    	    	filterScroll.setScrollToBottomListener(this);
    	    	
    	    	filterLayout = ((FilterFragment) fragments.get(filterTab)).getTrackList();        
            }
		}
	}
	
	/**
	 * Opens this app's market listing through a market URI.
	 */
	public void updateNow(View view) {
        Global.logBreadcrumb(15);

		Uri uri = Uri.parse("market://details?id=com.calrotia.sleepambience");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	@Override
	public void onBackPressed() {
        Global.logBreadcrumb(186);

		super.onBackPressed();

		// Called after super, so leaving uses push_up_to_top with no enter animation.
		overridePendingTransition(0, R.anim.push_up_to_top);
	}

	/**
	 * Marks the tab loading and puts an indeterminate progress view in the refresh item, if the
	 * menu exists yet. An unknown tab number only does the latter.
	 */
	private void setTabLoading(int tab) {
		switch (tab) {
        case recentTab:
            recentLoading = true;

            break;
        case popularTab:
            popularLoading = true;

            break;
        case filterTab:
            filterLoading = true;

            break;
		}

		if (refreshItem != null) refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	/**
	 * An unknown tab number, such as the one scheduleRetry passes, changes no flag but still runs
	 * the check below.
	 */
	private void clearTabLoading(int tab) {
		switch (tab) {
		    case recentTab:
		        recentLoading = false;
	
		        break;
		    case popularTab:
		        popularLoading = false;
	
		        break;
		    case filterTab:
		        filterLoading = false;
	
		        break;
		}

		// Once no tab is loading, this dereferences refreshItem and restores its normal icon.
		if (!recentLoading && !popularLoading && !filterLoading) refreshItem.setActionView(null);
	}

	/**
	 * Called when a page's last card is shown: that tab has finished loading. The next page is
	 * fetched on scrolling.
	 */
	final void loadMoreTracks(int tab) {
		clearTabLoading(tab);
	}

    /**
     * After a configuration change, such as rotation, waits for the next layout pass and has each
     * fragment rebuild its columns from the minimum card width.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final int minWidth = (int) getResources().getDimension(R.dimen.track_view_minimum_width);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the columns are rebuilt once per configuration change.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ((RecentFragment) fragments.get(recentTab)).resetColumns(minWidth);
                ((PopularFragment) fragments.get(popularTab)).resetColumns(minWidth);
                ((FilterFragment) fragments.get(filterTab)).resetColumns(minWidth);
            }
        });
    }
}
