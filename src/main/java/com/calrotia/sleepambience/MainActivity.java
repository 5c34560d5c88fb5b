/*
 * Runs the home screen of a sleep-sound app. It reads every stored track from TrackDatabase, sorts
 * the names case-insensitively and shows them in a GridView whose items fade in; a tap opens the
 * player, and a per-track popup offers edit, wake alarm and market upload. Three local broadcast
 * receivers keep the grid, the alarm card and the window background in step with changes made
 * elsewhere; they are registered in onCreate and unregistered in onDestroy. A first-run tour steps
 * through ShowcaseView overlays and stores its progress in shared preferences, while the
 * showcasing flag blocks other taps. Market upload checks the Parse user, queries for a name
 * clash, then saves a new trackentity in the background.
 */
package com.calrotia.sleepambience;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.ConfigOptions;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.calrotia.sleepambience.creation.Edit;
import com.calrotia.sleepambience.creation.EditNew;
import com.calrotia.sleepambience.market.LoginActivity;
import com.calrotia.sleepambience.market.TrackMarket;
import com.calrotia.sleepambience.market.TrackUpload;
import com.calrotia.sleepambience.timepicker.OnTimeSetListener;
import com.calrotia.sleepambience.timepicker.RadialPickerLayout;
import com.calrotia.sleepambience.timepicker.TimePickerDialogFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so track taps and the showcase button both arrive in onClick, and
 * OnTimeSetListener so the chosen wake time arrives in onTimeSet.
 */
public class MainActivity extends AnalyticsFragmentActivity implements OnClickListener, OnTimeSetListener {

	Global global;
	TrackViewHolder trackStore;
	AlertDialogBuilder dialog;
	/**
	 * Track names in database row order, so index i holds the name of row i + 1. onTimeSet relies
	 * on this to turn a name back into a row number with indexOf plus one.
	 */
	public static ArrayList<String> trackNames;

	/**
	 * The same names sorted case-insensitively; a grid or popup position indexes this array,
	 * trackRows and trackImages in parallel.
	 */
	String[] sortedTrackNames;
	/**
	 * Image list that Global.buildImageList builds for the row at each sorted position.
	 */
	String[][] trackImages;
	/**
	 * Full database row for each sorted position: index 1 holds the name, and indexes 2 and 3 hold
	 * the continuous and intermittent details that checkSoundCategories reads.
	 */
	String[][] trackRows;

	GridView trackGrid;
	private TrackListAdapter trackAdapter;
	
	/**
	 * Assigned in onCreateOptionsMenu; onActivityResult hides it again once a purchase succeeds.
	 */
	MenuItem premiumMenuItem;

	SharedPreferences prefs;
	
	ShowcaseView showcaseSequence;
	ConfigOptions showcaseConfig;

	/**
	 * True while the tour runs. onClick, onOptionsItemSelected and all three popup buttons check
	 * it and ignore input while it is set; onSaveInstanceState saves it so that a recreated
	 * activity restarts the tour.
	 */
	boolean showcasing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_sleepambience);

		global = (Global) getApplicationContext(); // Application-wide state
		Global.logBreadcrumb(33);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Global.refreshSoundData(this);

		// Change appearance of action bar
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		// If first run, init some preferences
		if(prefs.getBoolean("first_time", true)) {
			// A first run also writes update_shown_11, so the update dialog further down never
			// appears on a fresh install, and pendingShowcase makes onCreateOptionsMenu start the
			// tour.
			Global.logBreadcrumb(35);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("first_time", false);
			editor.putBoolean("update_shown_11", true);
			editor.commit(); // Always commit
			FlurryAgent.logEvent("App's first run after install");
			pendingShowcase = true;
		}
		
		// The saved state carries isShowcasing only when a tour was on screen. The tour restarts
		// later, once the menu exists, because its later steps target menu item ids.
		if(savedInstanceState != null) {
			if(savedInstanceState.getBoolean("isShowcasing")) {
				// Remember the running showcase so it is restarted in onCreateOptionsMenu()
				pendingShowcase = true;
			}
		}

		// setTheme runs above this call and before setContentView, so the layout inflated next
		// picks up the theme.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().setBackgroundDrawable(global.createBackgroundDrawable(this, false, false));

		trackGrid = (GridView) findViewById(R.id.trackList);

		// The setAlert popup button checks the same condition to refuse a second alarm; here it
		// brings back the alarm card with its cancel button.
		if (global.isNotificationsEnabled()) {
			showAlarmNotification();
		}
		
		// refreshTracks reads trackGrid, so it has to come after the findViewById above.
		refreshTracks();

		//Register to get notified when a track has been added or deleted
		LocalBroadcastManager.getInstance(this).registerReceiver(trackChangedReceiver, new IntentFilter("trackAddedOrDeletedOrEdited"));
		LocalBroadcastManager.getInstance(this).registerReceiver(alarmReceiver, new IntentFilter("alarm_went_off_so_remove_card"));
		LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, new IntentFilter("backgroundColourChanged"));

		// If app updated, and this is not first run, show this message
		if(!prefs.getBoolean("update_shown_11", false) && !prefs.getBoolean("first_time", true)) {
			// Reached only when first_time is already false and update_shown_11 was never written.
			// A fresh install cannot get here, because the first-run block above writes both
			// flags. The flag is committed before the dialog shows, so the dialog appears once.
			Global.logBreadcrumb(34);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("update_shown_11", true);
			editor.commit();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.update_dialog);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			
		    final AlertDialog updateDialog = builder.create();
		    // A touch outside the dialog does not close it.
		    updateDialog.setCanceledOnTouchOutside(false);
		    updateDialog.show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		Global.logBreadcrumb(36);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes each of the three receivers registered in onCreate, so LocalBroadcastManager
		// keeps no reference to the destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(trackChangedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request codes match the startActivityForResult calls in this class: 8759 comes from
		// the premium dialog and 9685 from the popup's upload button.
		switch (requestCode) {
		case 8759: // Request code for buying premium version completed
			if (resultCode == Activity.RESULT_OK) {
				Global.ambienceEnabled = true;
				premiumMenuItem.setVisible(false);							
				Toast.makeText(getApplicationContext(), R.string.premium_upgrade_activated, Toast.LENGTH_LONG).show();
			}
			break;
		case 9685:
			if (resultCode == Activity.RESULT_OK) {
			    // TrackUpload returns only the user's description under this key. The track itself
			    // was chosen earlier through global.setUploadTrackName.
			    String description = data.getStringExtra("com.calrotia.sleepambience.description"); 
			    uploadTrack(description);
			}
			break;
		}
	}

	/*
	 * Buttons tap events
	 */

	public void randomTrack(View view) {
		Intent intent = new Intent(this, RandomTrack.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds every track array and a new grid adapter from scratch. Row ids are assumed to run
	 * from 1 to countTracks, with the name at index 1 of each row. Names are kept in row order in
	 * trackNames, and each sorted name is mapped back to its row with indexOf plus one. Example:
	 * rows 1 "rain" and 2 "Beach" give trackNames [rain, Beach] and sorted [Beach, rain], so
	 * position 0 loads row 2.
	 */
	public void loadTracks() { // Count number of rows to store in local array
		int numTracks = 0;

		// Open databases
		TrackDatabase trackLibrary = new TrackDatabase(this);
		trackLibrary.openReadable(); // Always open as readable

		numTracks = (int) trackLibrary.countTracks();

		sortedTrackNames = new String[numTracks];
		for (int i = 0; i < sortedTrackNames.length; i++) {
			String[] track = trackLibrary.getTrack(i + 1);
			sortedTrackNames[i] = track[1];
		}

		// The new ArrayList copies the names before the sort below, so trackNames keeps database
		// order while sortedTrackNames is reordered in place.
		trackNames = new ArrayList<String>(Arrays.asList(sortedTrackNames));
		Arrays.sort(sortedTrackNames, String.CASE_INSENSITIVE_ORDER); // Sort
																		// track
																		// names,
																		// using
																		// case-insensitive
																		// ordering

		trackRows = new String[sortedTrackNames.length][];
		trackImages = new String[sortedTrackNames.length][];

		for (int i = 0; i < trackRows.length; i++) { // Order sort each
														// trackImages
			String[] track = trackLibrary.getTrack(trackNames.indexOf(sortedTrackNames[i]) + 1);
			trackRows[i] = track;
			trackImages[i] = global.buildImageList(track);
		}

		// Closed before the adapter is built; everything the grid needs has already been copied
		// into the arrays.
		trackLibrary.close();

		// Show tracks in GridView, wrapped in an animating adapter
		trackAdapter = new TrackListAdapter(this, this, new ArrayList<String>(Arrays.asList(sortedTrackNames)));
		// The animating wrapper is given the grid before it becomes the grid's adapter, so it can
		// run the fade-in animation on that view.
		AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(trackAdapter);
		animAdapter.setAbsListView(trackGrid);
		trackGrid.setAdapter(animAdapter);
	}

	/**
	 * The tapped view must be a TrackViewMain, because it is cast and stored in global for the
	 * player. The sound service is marked active before PlayingDialog starts.
	 */
	public void playTrack(View view) {
		TrackViewMain trackLayout = (TrackViewMain) view;

		global.setSoundServiceActive(true);
		global.setTrackView(trackLayout);

		// Open the player with a scale-up animation from the pressed track
		Intent intent = new Intent(this, PlayingDialog.class);
		// The scale-up starts from the tapped view's full bounds, from its top-left corner to its
		// width and height, so the player grows out of that grid cell.
		ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());

		startActivity(intent, options.toBundle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
				
		// After the user accepts the review dialog, has_rated is true and the love-app item is
		// left out of every later menu.
		if (prefs.getBoolean("has_rated", false)) {
			menu.removeItem(R.id.ab_love_app);
		}
		
		premiumMenuItem = menu.findItem(R.id.ab_premium_upgrade);
		// The premium item starts hidden. The delayed check below shows it after 500 ms, and only
		// if Global.ambienceEnabled is still false at that moment.
		premiumMenuItem.setVisible(false);

		new Handler(getMainLooper()).postDelayed(new Runnable() { 
		     @Override 
		     public void run() {       
		    	 if (!Global.ambienceEnabled) {
		    		 premiumMenuItem.setVisible(true);
		    	 }
		     } 
		}, 500); // Unhide premium menu option after delay
			
					
		
		// The tour starts here instead of in onCreate because later steps point at menu items that
		// exist only after inflation. Clearing the flag stops a rebuilt menu from starting the
		// tour again.
		if (pendingShowcase){
			startShowcase();
			pendingShowcase = false;
		}
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// The overlay's Next button reaches this method through overrideButtonClick. It raises
		// showcase_level_main by one and redraws the tour at the new level.
		if (v.getId() == R.id.showcase_button) {
			Global.logBreadcrumb(106);

			// Save showcase level
			SharedPreferences.Editor editor = prefs.edit();
			// Example: level 0 becomes 1, so startShowcase moves from the track overlay to the
			// market step. Once the level passes 2, the default branch ends the tour.
			int level = prefs.getInt("showcase_level_main", 0);
			editor.putInt("showcase_level_main", ++level);
			editor.commit(); // Always commit
			
			startShowcase();
		}
		else if(!showcasing) {
			// Every other view is treated as a track cell, and taps on it are ignored while the
			// tour runs.
			Global.logBreadcrumb(43);
			playTrack(v);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for unknown items, and for every item while showcasing, which leaves the
		// event unhandled.
		boolean result = false;
		
		if(!showcasing) {
			// One map is reused for whichever Flurry event the selected item logs.
			Map<String, String> actionMap = new HashMap<String, String>();
	
			// Choose action based on selected menu item
			switch(item.getItemId()) {
			case R.id.ab_create_track:
				// Passing null is fine here, because neither navEditNew nor navMarket reads its
				// view argument.
				navEditNew(null);
				result = true;
				break;
			case R.id.ab_track_market:
				Global.logBreadcrumb(235);
				navMarket(null);
				result = true;
				break;
			case R.id.ab_love_app:
				Global.logBreadcrumb(238);
	
				showReviewDialog();
				
				actionMap.put("Activity", "MainActivity");
				FlurryAgent.logEvent("I love this app! selected from menu", actionMap);
				
				result = true;
				break;
			case R.id.ab_change_theme:
				Global.logBreadcrumb(249);
				Intent iTheme = new Intent(this, ThemeSelector.class);
				startActivity(iTheme);
				// The theme screen slides in from the right while this screen stays still.
				overridePendingTransition(R.anim.pull_in_from_right, R.anim.stay_still);		
				actionMap.put("Activity", "MainActivity");
				FlurryAgent.logEvent("Change theme selected from menu", actionMap);
				result = true;
				break;	
			case R.id.ab_settings:
				Global.logBreadcrumb(50);
				Intent iSettings = new Intent(this, Preferences.class);
				startActivity(iSettings);
				actionMap.put("Activity", "MainActivity");
				FlurryAgent.logEvent("Settings selected from menu", actionMap);
				result = true;
				break;
			case R.id.ab_premium_upgrade:
				Global.logBreadcrumb(19);
				
				showPremiumDialog();
				
				actionMap.put("Activity", "MainActivity");
				FlurryAgent.logEvent("Upgrade to premium selected from menu", actionMap);
				result = true;
				break;	
			}
		}
		
		return result;
	}

	/**
	 * Reassigns the shared dialog field so the button listeners can dismiss this dialog. Accepting
	 * starts BillingPurchaseHelper with request code 8759, and onActivityResult handles a
	 * successful result.
	 */
	private void showPremiumDialog() {
		dialog = new AlertDialogBuilder(this);		
		dialog.setMessage(getString(R.string.upgrade_premium_message));
		dialog.setLeftButton(R.string.not_now, new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
				Map<String, String> actionMap = new HashMap<String, String>();
				actionMap.put("Activity", "MainActivity");
				FlurryAgent.logEvent("Upgrade to premium declined after menu press", actionMap);
			}
		});
		dialog.setRightButton(R.string.sure, new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent helper = new Intent(MainActivity.this, BillingPurchaseHelper.class);
				startActivityForResult(helper, 8759);
				
				Map<String, String> actionMap = new HashMap<String, String>();
				actionMap.put("Activity", "MainActivity");
				FlurryAgent.logEvent("Upgrade to premium accepted after menu press", actionMap);					
			}
		});
		dialog.create(this).show();
	}
	
	/**
	 * Only the OK button writes has_rated, which drops the menu item in later menus; cancelling
	 * only logs the refusal.
	 */
	private void showReviewDialog() {
		dialog = new AlertDialogBuilder(this);		
		dialog.setMessage(R.string.please_review);
		dialog.setLeftButton(R.string.cancel, new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
				Map<String, String> actionMap = new HashMap<String, String>();
				actionMap.put("Activity", "MainActivity");
				FlurryAgent.logEvent("Declined giving a review", actionMap);
			}
		});
		dialog.setRightButton(R.string.dialog_ok, new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
				// ACTION_VIEW with the store address lets the system choose an app to open the
				// listing.
				Intent browser = new Intent(Intent.ACTION_VIEW);
				browser.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calrotia.sleepambience"));
				startActivity(browser);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("has_rated", true);
				editor.commit();
				
				Map<String, String> actionMap = new HashMap<String, String>();
				actionMap.put("Activity", "MainActivity");
				FlurryAgent.logEvent("Accepted giving a review", actionMap);					
			}
		});
		dialog.create(this).show();
	}

	/**
	 * Opens EditNew sliding up from the bottom while this screen stays still, then logs the
	 * choice.
	 */
	public void navEditNew(View view) {
		Global.logBreadcrumb(52);

		Intent intent = new Intent(this, EditNew.class);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.stay_still);

		Map<String, String> actionMap = new HashMap<String, String>();
		actionMap.put("Activity", "MainActivity");
		FlurryAgent.logEvent("Create track selected", actionMap);
	}

	/**
	 * Opens TrackMarket sliding down from the top, then logs the choice.
	 */
	public void navMarket(View view) {
		Intent intent = new Intent(MainActivity.this, TrackMarket.class);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_down_from_top, R.anim.stay_still);

		Map<String, String> actionMap = new HashMap<String, String>();
		actionMap.put("Activity", "MainActivity");
		FlurryAgent.logEvent("Track market selected", actionMap);
	}

	/**
	 * Clears the grid's current child views before loadTracks rebuilds the arrays and sets a new
	 * adapter. It runs from onCreate and from trackChangedReceiver.
	 */
	final void refreshTracks() {
		// Remove the existing child views before reloading
		if (trackGrid.getChildCount() > 0) {
			trackGrid.removeViews(0, trackGrid.getChildCount());
		}

		loadTracks();
	}

	// /////////////////////////////////////
	// Back button controller /////////
	// /////////////////////////////////////

	@Override
	public void onBackPressed() {
		// If the default back handling throws IllegalStateException, the activity is finished
		// directly instead of crashing.
		Global.logBreadcrumb(54);
		try {
			super.onBackPressed();
		} catch (IllegalStateException illegalException) {
			finish();
		}
	}

	/**
	 * Reloading on trackAddedOrDeletedOrEdited keeps sortedTrackNames, trackRows and the grid
	 * positions matched after any track change, so popup positions still point at the right rows.
	 */
	private BroadcastReceiver trackChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent broadcastIntent) {
			refreshTracks();
		}
	};

	/**
	 * Dismisses the latest card from showAlarmNotification when the alarm_went_off_so_remove_card
	 * broadcast arrives.
	 */
	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent broadcastIntent) {
			alarmNotification.dismiss();
		}
	};

	/**
	 * Rebuilds the window background with the same arguments as onCreate when the background
	 * colour changes.
	 */
	private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent broadcastIntent) {
			getWindow().setBackgroundDrawable(global.createBackgroundDrawable(MainActivity.this, false, false));
		}
	};

	/**
	 * Replaced on each call to showAlarmNotification; both the receiver and the card's own button
	 * dismiss the latest card.
	 */
	SuperCardToast alarmNotification;

	// //////////////////////////////////
	// Use showcase in first run ////////////
	// //////////////////////////////////
	
	private boolean pendingShowcase = false;

	/**
	 * Stores isShowcasing only while the tour runs, and onCreate turns it back into
	 * pendingShowcase. The level lives in preferences, so the tour resumes at the same step.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		if(showcasing) {
			outState.putBoolean("isShowcasing", true);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Checks the Parse login, then the Global.isSupported gate, then runs a background query for
	 * trackentity objects with the same trackname. A new entity is saved only when the query
	 * returns nothing. Every message after the uploading toast comes from the two callbacks, which
	 * run after this method returns.
	 */
	private void uploadTrack(String description) {		
		//to upload track, make sure user is logged in
    	if(ParseUser.getCurrentUser() == null) {
    		promptLogin();
    	} else {
    		//do not allow upload when the database operation limit is reached
    		if(!Global.isSupported()) {
    			Toast.makeText(getApplicationContext(), R.string.database_operation_limit_reached, Toast.LENGTH_LONG).show();
    			return;
    		}
    		
    		Toast.makeText(getApplicationContext(), R.string.uploading_track, Toast.LENGTH_LONG).show();

    		//check if name of track is not already taken
    		ParseQuery<ParseObject> query = ParseQuery.getQuery("trackentity");
    		String[] trackList = global.getUploadTrack();
    		// Uniqueness is checked on the name only, at index 1 of the upload track. Index 2
    		// holds the continuous details and index 3 the intermittent details.
    		query.whereEqualTo("trackname", trackList[1]);
    		query.findInBackground(new FindCallback<ParseObject>() { 
    			public void done(List<ParseObject> tracks, ParseException parseException) {
    				if(parseException == null) {
    					Global.logBreadcrumb(231);
    					// A null or empty result both mean the name is free.
    					if(tracks == null || tracks.size() <= 0) {
    						//save into database if name is available
    						String[] trackList = global.getUploadTrack();
    						
    				    	// The upload track is read again inside the callback. The eight flags
    				    	// come back in the fixed order stored below, with index 7 for custom
    				    	// sounds.
    				    	boolean[] usesSound = Global.checkSoundCategories(MainActivity.this, trackList[2], trackList[3]);
    				    	    				    		
    						ParseObject entity = new ParseObject("trackentity");
    						entity.put("trackname", trackList[1]);
    						entity.put("contdetails", trackList[2]);
    						entity.put("interdetails", trackList[3]);
    						entity.put("username", ParseUser.getCurrentUser().getUsername());
    						entity.put("description", description);
    						// Add category of each sound used in the track
    						entity.put("usesbeach", usesSound[0]);
    						entity.put("usescity", usesSound[1]);
    						entity.put("usesforest", usesSound[2]);
    						entity.put("useshouse", usesSound[3]);
    						entity.put("usesmeditation", usesSound[4]);
    						entity.put("usescountry", usesSound[5]);
    						entity.put("usesinstrumental", usesSound[6]);
    						entity.put("usescustom", usesSound[7]);	    						 
    						// The entity stores both the username string and the ParseUser object
    						// itself.
    						entity.put("user", ParseUser.getCurrentUser());
    						entity.saveInBackground(new SaveCallback() { 
    							@Override
    							public void done(ParseException e) {
    								// A null exception means the save succeeded; any other outcome
    								// shows the generic market error toast and logs the failure.
    								if(e == null) {
    									Global.logBreadcrumb(202);
    									Toast.makeText(getApplicationContext(), R.string.track_uploaded, Toast.LENGTH_LONG).show();
    									Map<String, String> actionMap = new HashMap<String, String>();
    									actionMap.put("Activity", "MainActivity");
    									FlurryAgent.logEvent("Track uploaded to market", actionMap);
    								} else {
    									Global.logBreadcrumb(203);
    									e.printStackTrace();
    									showMarketError();
    				    				Map<String, String> actionMap = new HashMap<String, String>();
    				    				actionMap.put("Activity", "MainActivity");
    				    				FlurryAgent.logEvent("Failed to upload track to market", actionMap);
    								}	
    							}
    						});

    					} else {
    						// A match means the name is taken: nothing is saved, and a one-button
    						// dialog tells the user.
    						Global.logBreadcrumb(234);
    						
    						Map<String, String> actionMap = new HashMap<String, String>();
    						actionMap.put("Activity", "MainActivity");
    						FlurryAgent.logEvent("User tried to upload track with unavailable name", actionMap);
    						
    				    	//if name is not available, alert to user
    						dialog = new AlertDialogBuilder(MainActivity.this);
    				        dialog.setMessage(R.string.name_not_available);
    				        dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
    							public void onClick(View v) {
    								dialog.dismiss();
    							}
    				        });
    				        dialog.create(MainActivity.this).show();
    					}
    				} else {
    					// The name query itself failed, so the name could not be checked and
    					// nothing is uploaded.
    					Global.logBreadcrumb(232);
    					parseException.printStackTrace();
						showMarketError();
	    				Map<String, String> actionMap = new HashMap<String, String>();
	    				actionMap.put("Activity", "MainActivity");
	    				FlurryAgent.logEvent("Failed to check if name of track is taken in market", actionMap);
    				}
    			}
    		});
    	}		
	}

	/**
	 * A toast explains that login is required, then LoginActivity opens with request code 848.
	 */
	final void promptLogin() {		
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_login), Toast.LENGTH_LONG).show();
		Intent loginScreen = new Intent(this, LoginActivity.class);
		startActivityForResult(loginScreen, 848);
	}

	final void showMarketError() {
		Toast.makeText(getApplicationContext(), R.string.track_market_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Saves the chosen time, volume and track, starts AlarmService and shows the cancel card. The
	 * track is stored as a database row number: the current track name, which the popup sets just
	 * before opening the picker, is looked up in trackNames and one is added. Example: a name at
	 * index 2 gives alarmTrack 3, and a name not found gives -1 + 1 = 0.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int volume) {
		Global.logBreadcrumb(37);
		
		int trackIndex = trackNames.indexOf(global.getCurrentTrackName()) + 1;

		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putInt("wakeAlarmHour", hourOfDay);
		prefEdit.putInt("wakeAlarmMinute", minute);
		prefEdit.putInt("keyAlarmVolume", volume);
		prefEdit.putInt("alarmTrack", trackIndex);
		prefEdit.commit();
		
		Map<String, String> actionMap = new HashMap<String, String>();
		actionMap.put("Activity", "MainActivity");
		// The minute is not zero-padded, so 7:05 is logged as "7:5".
		actionMap.put("Time set", hourOfDay + ":" + minute);
		FlurryAgent.logEvent("Wake alarm set", actionMap);
		
		// Start the alarm service
		startService(new Intent(this, AlarmService.class));

		showAlarmNotification();
	}

	/**
	 * Builds a grey indeterminate card that shows the formatted alarm time with a cancel button.
	 * Touch-to-dismiss is off, so only that button or the alarm broadcast removes the card.
	 */
	private void showAlarmNotification() {	
	    alarmNotification = new SuperCardToast(this, SuperToast.Type.BUTTON);
	    alarmNotification.setBackground(SuperToast.Background.GRAY);
	    alarmNotification.setIndeterminate(true);
	    alarmNotification.setText(getResources().getString(R.string.alarm_set) +" " + global.formatWakeAlarm());
	
	    alarmNotification.setTextColor(getResources().getColor(R.color.white));
	    alarmNotification.setTextSize((int) getResources().getDimension(R.dimen.super_card_text_size));
	    alarmNotification.setButtonIcon(R.drawable.icon_clear);
	    alarmNotification.setButtonText(getResources().getString(R.string.cancel));
	    alarmNotification.setButtonTextColor(getResources().getColor(R.color.white));
	    alarmNotification.setButtonTextSize((int) getResources().getDimension(R.dimen.super_card_text_size));
	
	    alarmNotification.setTouchToDismiss(false);
	    // A press stops AlarmService before removing the card.
	    alarmNotification.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Cancel the alarm
	    		Intent i = new Intent(MainActivity.this, AlarmService.class);
	    		stopService(i);
	
	    		alarmNotification.dismiss();
	    	}
	    });
	
	    alarmNotification.show();
	}

	/**
	 * Builds the popup for one grid position and shows it through PopupHelper, anchored to the
	 * given view. The position indexes the sorted arrays, so it must be below
	 * sortedTrackNames.length. Each button ignores taps during the tour and otherwise dismisses
	 * the popup after its action.
	 */
	final void showTrackPopup(View anchor, final int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_track_main, null);

		Button edit = (Button) popupView.findViewById(R.id.popupEdit);
		Button setAlert = (Button) popupView.findViewById(R.id.popupSetAlarm);
		Button uploadTrack = (Button) popupView.findViewById(R.id.popupUpload);

		String[] trackRow = trackRows[position];
		// Index 7 of the category flags is the same custom-sound flag that uploadTrack stores as
		// usescustom.
		boolean[] selectedTypes = Global.checkSoundCategories(MainActivity.this, trackRow[2], trackRow[3]);

		// Tracks using custom sounds can't be uploaded
		if(selectedTypes[7]) {
			uploadTrack.setVisibility(View.GONE);
		}
		
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.logBreadcrumb(38);
				if(!showcasing) {
					// Set the selected track name so that it can be picked up by "Edit"
					Edit.trackName = sortedTrackNames[position];
	
					Intent intent = new Intent(MainActivity.this, Edit.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.stay_still);
	
					Map<String, String> actionMap = new HashMap<String, String>();
					actionMap.put("Activity", "MainActivity");
					FlurryAgent.logEvent("Edit track selected", actionMap);
		
					PopupHelper.dismiss();
				}
			}
		});

		setAlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.logBreadcrumb(48);
				if(!showcasing) {
					Map<String, String> actionMap = new HashMap<String, String>();
					actionMap.put("Activity", "MainActivity");
					FlurryAgent.logEvent("Set wake alarm selected", actionMap);
		
					// Only one alarm at a time: if one is already set, the user gets a message
					// instead of the picker.
					if (global.isNotificationsEnabled()) {
						dialog = new AlertDialogBuilder(MainActivity.this);
						dialog.setMessage(R.string.alarm_already_set);
						dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.create(MainActivity.this).show();
					} else {
						// The picker reports back through onTimeSet, which reads this name to work
						// out the alarm track row.
						global.setCurrentTrackName(sortedTrackNames[position]);
						FragmentManager fm = getSupportFragmentManager();
						TimePickerDialogFragment timePickerDialog = new TimePickerDialogFragment();
						timePickerDialog.show(fm, "fragment_time_picker_dialog");
					}
		
					PopupHelper.dismiss();
				}
			}
		});

		uploadTrack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.logBreadcrumb(200);
				if(!showcasing) {
					Map<String, String> actionMap = new HashMap<String, String>();
					actionMap.put("Activity", "MainActivity");
					FlurryAgent.logEvent("Upload track option selected", actionMap);
		
					// UPLOAD TO MARKET
					// to upload track, make sure user is logged in
					if (ParseUser.getCurrentUser() == null) {
						promptLogin();
					} else {
						// The chosen name is stored in global before TrackUpload opens. Its result
						// returns under request code 9685, and onActivityResult passes it to
						// uploadTrack.
						global.setUploadTrackChosen(true);
						global.setUploadTrackName(sortedTrackNames[position]);
		
						Intent intent = new Intent(MainActivity.this, TrackUpload.class);
						startActivityForResult(intent, 9685);
					}
		
					PopupHelper.dismiss();
				}
			}
		});
		
		PopupHelper.show(this, anchor, popupView);
	}

	/**
	 * Shows the tour step for the stored showcase_level_main. Level 0 highlights the track area
	 * after a configured delay, level 1 the market menu item and level 2 the create-track item.
	 * Any other value hides the overlay, clears showcasing and stores 50000, which also falls into
	 * the default branch.
	 */
	private void startShowcase() {
		Global.logBreadcrumb(111);		
		
		showcasing = true; // Other buttons and menu items are ignored while showcasing
		int level = prefs.getInt("showcase_level_main", 0);
		switch(level) {
		case 0:
			// Delay the first showcase
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			    	setupShowcaseConfig();
			    	// The first step replaces the small default radius from setupShowcaseConfig
			    	// with the large one.
			    	showcaseConfig.circleRadius = getResources().getDimension(R.dimen.showcase_circle_radius_large);
					showcaseSequence = ShowcaseView.insertShowcaseView(R.id.rootView, MainActivity.this, R.string.your_tracks_title, R.string.your_tracks_content, showcaseConfig);
					// overrideButtonClick sends the overlay's button to this activity's onClick,
					// where the showcase_button id advances the level.
					showcaseSequence.overrideButtonClick(MainActivity.this);
			    }
			 }, getResources().getInteger(R.integer.delayBeforeShowcase));

			break;
		case 1: // Track market
			// After recreation there may be no overlay yet, so the previous one is hidden only if
			// it exists.
			if(showcaseSequence!=null) {
				showcaseSequence.hide();
			}
			
			setupShowcaseConfig();
			showcaseSequence = ShowcaseView.insertShowcaseViewWithType(2, R.id.ab_track_market, this, R.string.menu_track_market, R.string.track_library_content, showcaseConfig);
			showcaseSequence.overrideButtonClick(this);
			break;
		case 2: // Create track button
			if(showcaseSequence==null) {
				// No sequence exists yet, so create a new one
				setupShowcaseConfig();
				showcaseSequence = ShowcaseView.insertShowcaseViewWithType(2, R.id.ab_create_track, this, R.string.create_track_title, R.string.create_track_content, showcaseConfig);
				showcaseSequence.overrideButtonClick(this);
			}
			else {
				// Otherwise the existing overlay is moved to the create-track item and its text
				// replaced, so no second overlay is inserted.
				showcaseSequence.setShowcaseItem(2, R.id.ab_create_track, this);	
				showcaseSequence.setText(R.string.create_track_title, R.string.create_track_content);
			}
			break;
		default: // End of showcase
			showcaseSequence.hide();
			showcasing = false;
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("showcase_level_main", 50000);
			editor.commit();
			break;
		}	
	}

	/**
	 * Builds a fresh ConfigOptions on every call, so a per-step change such as the large radius in
	 * step 0 does not carry into later steps. hideOnClickOutside is off, so the overlay stays
	 * until its Next button is pressed.
	 */
	final void setupShowcaseConfig() {
		// Set some properties to use in all showcases
		showcaseConfig = new ConfigOptions();
		showcaseConfig.block = true;
		showcaseConfig.hideOnClickOutside = false;
		showcaseConfig.d = 0;
		showcaseConfig.buttonBackgroundColour = R.color.tutorial_background;
		showcaseConfig.buttonText  = getResources().getString(R.string.next);
		showcaseConfig.buttonTextSize  = getResources().getDimension(R.dimen.showcase_button_text_size);
		showcaseConfig.circleDrawable = R.drawable.showcase_circle;
		showcaseConfig.overlayColour = getResources().getColor(R.color.tutorial_background);
		showcaseConfig.textColour = getResources().getColor(R.color.white);
		showcaseConfig.titleTextSize = getResources().getDimension(R.dimen.showcase_title_text_size);
		showcaseConfig.detailTextSize = getResources().getDimension(R.dimen.showcase_detail_text_size);
		showcaseConfig.circleRadius = getResources().getDimension(R.dimen.showcase_circle_radius_small);
	}
}
