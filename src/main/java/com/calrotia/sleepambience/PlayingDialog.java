/*
 * Runs the now-playing dialog: onCreate takes the track details from the random market track or
 * the track view, fills an image flipper, starts playback through the application object and ties
 * a seek bar to the music stream volume. Back, the stop button, a ringing or off-hook call, the
 * timer going off and a "trackStopped" broadcast all end in stopAndExit. The sleep timer is
 * TimerService, started by onTimeSet and stopped by toggleTimer; its tick and end broadcasts reach
 * this activity only between onResume and onPause. For a random market track, downloadTrack bumps
 * its download count in Parse, stores it locally and recomputes its popularity.
 */
package com.calrotia.sleepambience;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.animation.AnimationFactory;
import com.calrotia.sleepambience.market.MarketTrack;
import com.calrotia.sleepambience.sleeptimepicker.OnTimeSetListener;
import com.calrotia.sleepambience.sleeptimepicker.SleepRadialPickerLayout;
import com.calrotia.sleepambience.sleeptimepicker.SleepTimePickerDialog;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayingDialog extends AnalyticsFragmentActivity implements OnTimeSetListener {

	private Global app;
	AudioManager audioManager;
	/**
	 * Read by index: slot 1 is the track name shown and matched against local tracks, and slots 1
	 * to 3 are what downloadTrack inserts into the local database.
	 */
	String[] trackDetails;
	SharedPreferences prefs;
	private Button timerButton;
	private ViewFlipper viewFlipper;
	private ImageView addImage;
	private TextView trackNameView;
	SeekBar volumeBar;
	/**
	 * Kept as a field so the OK button's listener, created before the dialog exists, can dismiss
	 * it.
	 */
	AlertDialogBuilder alertDialog;
	private boolean randomTrack; // random track picked from TrackMarket
	private VolumeObserver settingsObserver; // volume buttons/observer detect
											 // volume change
	
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered with the global registerReceiver in onCreate and removed in onDestroy, so
			// unlike the timer receivers it also fires while the activity is paused.
			stopAndExit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(32);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Touches outside the dialog window are ignored, so leaving always goes through one of the
		// stopping paths.
		setFinishOnTouchOutside(false);
		// Must run before setContentView, which is why it comes ahead of the content setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playing_dialog);		

		// A random market track takes its details from the one RandomTrack stored, and any other track
		// from the track view. If the source is missing, the activity finishes before any view,
		// observer or receiver is set up.
		randomTrack = getIntent() != null && getIntent().getBooleanExtra("isRandomTrack", false);		
		if (randomTrack) {
			if (app.getRandomMarketTrack() == null) {
				finish();
				return;
			}
			// Converts the market track into the same four-slot layout the track view supplies, so
			// the rest of the class reads both sources the same way.
			trackDetails = toTrackDetails(app.getRandomMarketTrack());
		} else {
			// check track list exists, otherwise end activity
			if (app.getTrackView() == null || app.getTrackView().getTrackDetails() == null) {
				finish();
				return;
			}
			trackDetails = app.getTrackView().getTrackDetails();
		}
						
		// volume buttons detect volume change
		settingsObserver = new VolumeObserver(this, this, new Handler());
		// Watches every system setting (descendants included) so hardware volume key changes can
		// reach this activity; it is unregistered in onDestroy.
		getApplicationContext()
				.getContentResolver()
				.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, settingsObserver);

		trackNameView = (TextView) findViewById(R.id.tvTrackName);
		trackNameView.setText(trackDetails[1]);
		volumeBar = (SeekBar) findViewById(R.id.sbVolume);
		timerButton = (Button) findViewById(R.id.bTimer);
		
		// add images to view flipper
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		addImage = (ImageView) findViewById(R.id.ivAdd);
		
		// show add button for a random market track
		if (randomTrack) {
			addImage.setVisibility(View.VISIBLE);
		}
								
		// Each entry is either a name starting with "zz_", looked up as a drawable resource field
		// by name, or a file path; both are loaded square at the flipper's dimension.
		String[] pictureIDs = app.buildImageList(trackDetails);
		
		for (String picture : pictureIDs) {			
			ImageView imageView = new ImageView(this);
			int height = (int) getResources().getDimension(R.dimen.playing_dialog_view_flipper);
			int width = height;
			
			if (picture.startsWith("zz_")) { // static
				Picasso.with(this)
				.load(Global.getStaticIntField(picture, DrawableRes.class))
				.resize(width, height).into(imageView);									
																																											
			} else { // dynamic
				File file = new File(picture);
				Picasso.with(this)
				.load(file)
				.resize(width, height).into(imageView);				
			}
			
			viewFlipper.addView(imageView);
		}
					
		// only set up viewFlipper for more than one image/messages
		if (pictureIDs.length > 1) {
			// Each image stays 8 s, and the in and out animations each take 2 s with no delay.
			viewFlipper.setFlipInterval(8000);
			viewFlipper.setAutoStart(true);
			viewFlipper.setInAnimation(AnimationFactory.createInAnimation(2000L, 0L));
			viewFlipper.setOutAnimation(AnimationFactory.createOutAnimation(2000L, 0L));
		}
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The bar's range is the stream's own volume range, so a progress value is used directly
		// as a volume index.
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		app.playSounds(trackDetails);
		
		// Registered only after playback has started, so a call arriving now can stop it.
		listenForPhoneCalls();

		volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also fires when onResume sets the progress from the current volume, which then
				// just writes the same value back; flags 0 means no system volume UI is shown.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volumeBar.getProgress(), 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		// manually create dialog background
		getWindow().setBackgroundDrawable(
				app.createBackgroundDrawable(this, false, true));
		
		// register receivers
		registerReceiver(stopReceiver, new IntentFilter("trackStopped"));		
	}
		
	private String[] toTrackDetails(MarketTrack marketTrack) {
		// Slot 0 gets a fixed string; no code here reads it.
		return new String[] {"fake_id", marketTrack.getTrackName(),
				marketTrack.getContDetails(), marketTrack.getInterDetails()};
	}

	@Override
	protected void onResume() {
		// Registered here and removed in onPause, so the button text is only updated while the
		// dialog is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				timerTickReceiver, new IntentFilter("timerTicked"));			
		LocalBroadcastManager.getInstance(this).registerReceiver(
				timerEndReceiver, new IntentFilter("timerWentOff"));
		
		// also monitor if no more sounds, so that activity can finish
		if (!app.isSoundServiceActive()) {
			// finish does not return early, so the volume sync and super.onResume below still run.
			finish();
		}
		
		// Picks up any volume change made while the activity was paused.
		volumeBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)); // update volume
		
		super.onResume();
	}	

	@Override
	public void onStop() {	
		Global.logBreadcrumb(55);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Each cleanup step has its own try so one failure cannot skip the others; after onCreate
		// finished early nothing was registered and telephony is null, and the catches absorb the
		// resulting exceptions.
		try {
			this.unregisterReceiver(stopReceiver);
			stopReceiver = null;
		} catch (Exception e) {}
		
		try {
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {}
		
		try {
			getApplicationContext().getContentResolver()
					.unregisterContentObserver(settingsObserver);
		} catch (Exception e) {}

		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// unregister timer receivers
		LocalBroadcastManager.getInstance(this).unregisterReceiver(timerTickReceiver);		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(timerEndReceiver);
		
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/** Used as an 'onClick' handler **/
	public void stopTrack(View view) {		
		Global.logBreadcrumb(56);

		stopAndExit();
	}

	@Override
	public void onBackPressed() {
		stopAndExit();
	}

	final void stopAndExit() {
		// Set before stopPlayback so the stop uses a 50 ms fade step; it is a shared static, so it
		// stays 50 for later callers too.
		Global.fadeStepMillis = 50;
		app.stopPlayback();
		finish();
	}
	
	/** Fired when a locally set sleep timer goes off **/
	final void onTimerWentOff() {
		stopAndExit();
	}

	/** Used as an 'onClick' handler **/
	@SuppressWarnings("deprecation")
	public void toggleTimer(View view) {
		Global.logBreadcrumb(44);
		
		// onTimeSet sets the sleep timer flag and this branch clears it.
		if (app.isSleepTimerActive()) { // timer currently being used
			app.setSleepTimerActive(false);
			
			// cancel existing timer service
			Intent timerIntent = new Intent(this, TimerService.class);
			// Stopping the service also stops its "timerTicked" and "timerWentOff" broadcasts.
			stopService(timerIntent);
			
			timerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					getResources().getDimension(R.dimen.button_text_size));
			timerButton.setText(R.string.set_timer);
			timerButton.setCompoundDrawablesWithIntrinsicBounds
					(R.color.transparent, 0, 0, 0); // remove compound drawable
			
			Toast.makeText(getApplicationContext(), R.string.timer_cancelled, 
					Toast.LENGTH_SHORT).show();
		} else {		
			// The tag is the one onConfigurationChanged looks up to rebuild this picker.
			new SleepTimePickerDialog().show(getSupportFragmentManager(),
					"fragment_sleep_time_picker_dialog");									
		}
	}

	@Override
	public void onTimeSet(SleepRadialPickerLayout view, int newMinutes) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("keyTimerMinutes", newMinutes);
		// commit writes synchronously, so the reads below and anything started afterward see the
		// new value.
		editor.commit();
		
		// log time chosen
		Map<String, String> timerMap = new HashMap<String, String>();
		timerMap.put("Activity", "PlayingDialog");
		// Reads back the value just committed, so it equals newMinutes and the default of 30 does
		// not apply here.
		timerMap.put("Length chosen", (prefs.getInt("keyTimerMinutes", 30)) + "");
		FlurryAgent.logEvent("Timer set", timerMap);
		
		timerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.button_text_size_large));		
		timerButton.setText(app.formatMinutes(prefs.getInt("keyTimerMinutes",
				30)));
		timerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_timer, 0, 0, 0); // add compound drawable	
		app.setSleepTimerActive(true);
		
		// create & start an instance of TimerService
		Intent timerIntent = new Intent(this, TimerService.class);
		startService(timerIntent);
		
		Toast.makeText(getApplicationContext(), R.string.timer_set, Toast.LENGTH_SHORT).show();
	}
		
	/** Receives the LocalBroadcast sent when the timer ticks **/
	private BroadcastReceiver timerTickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateTimerText();
		}		
	};
	
	/** Receives the LocalBroadcast sent when the timer has gone off **/
	private BroadcastReceiver timerEndReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onTimerWentOff();
		}		
	};

	/** Update the timer Button text to remaining timer time **/
	final void updateTimerText() {
		
		// Rounds up to whole minutes: 90,000 ms gives 1.5, shown as 2; 60,000 ms gives 1; any
		// remainder from 1 ms to 60,000 ms shows as 1.
		int timeRemainingMinutes = (int) Math.ceil(app.getSleepTimerRemaining() /
				(double) DateUtils.MINUTE_IN_MILLIS);
								
		timerButton.setText(app.formatMinutes(timeRemainingMinutes));
	}
	
	/**
	 * Kept as fields so onDestroy can detach the listener with LISTEN_NONE.
	 */
	private PhoneStateListener phoneListener;
	private TelephonyManager telephony;
	
	private void listenForPhoneCalls() {
		phoneListener = new PhoneStateListener() {
			// detect phone calls
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook both stop playback unless "keyStopOnPhoneCall" is false,
				// which defaults to true.
				if (state == TelephonyManager.CALL_STATE_RINGING) { // something ringing
					if (prefs.getBoolean("keyStopOnPhoneCall", true)) {
						// stopTrack(null) logs and goes through stopAndExit; the view argument is
						// unused.
						stopTrack(null);
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) { // no activity
					
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) { // call in progress
					if (prefs.getBoolean("keyStopOnPhoneCall", true)) {
						stopTrack(null);
					}
				}

				super.onCallStateChanged(state, incomingNumber);
			}
		};
		
		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Without a telephony service nothing is registered, and onDestroy's call on the null
		// field is caught there.
		if (telephony != null) {
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	/** Recreate the time picker dialog if it is showing when the configuration changes **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		   // Only a visible picker is rebuilt: the old fragment is removed and a fresh one added
		   // under the same tag, in two transactions that commitAllowingStateLoss lets through
		   // even after state has been saved.
		   if (getSupportFragmentManager().findFragmentByTag("fragment_sleep_time_picker_dialog") != null	   
			    	&& getSupportFragmentManager().findFragmentByTag("fragment_sleep_time_picker_dialog").isVisible()) {
			   		   	   
		        getSupportFragmentManager().beginTransaction()
		        						   .remove(getSupportFragmentManager()
		        								   .findFragmentByTag("fragment_sleep_time_picker_dialog"))
		        						   .commitAllowingStateLoss();
		        SleepTimePickerDialog newTimePickerDialog = new SleepTimePickerDialog();
		        
		        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		        transaction.add(newTimePickerDialog, "fragment_sleep_time_picker_dialog");
		        transaction.commitAllowingStateLoss();					   
		    }		    	
		super.onConfigurationChanged(newConfig);
	}
	
	/** Used as an 'onClick' handler to add a TrackMarket track to the list **/
	@SuppressWarnings("deprecation")
	public void downloadTrack(View view) {
		// Compares the track name with every local track name; a match shows a dialog, otherwise
		// the Parse update and local insert run, and the add image is hidden in both cases.
		Global.logBreadcrumb(267);
		// check if track already downloaded
		boolean alreadyDownloaded = false;
		String[] currentTracks = getTrackNames();
		
		for (int i = 0; i < currentTracks.length; i++) {
			if (trackDetails[1].equals(currentTracks[i])) {
				alreadyDownloaded = true;
				alertDialog = new AlertDialogBuilder(this);
				alertDialog.setMessage(R.string.already_downloaded);
				alertDialog.setMiddleButton(R.string.dialog_ok,
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});

				alertDialog.create(this).show();
				break;
			}
		}

		if (!alreadyDownloaded) {
			incrementDownloadCount();
		}
		
		addImage.setVisibility(View.GONE); // hide add image
	}
	
	/**
	 * Reads ids 1 to countTracks, so it relies on local track ids being contiguous from 1.
	 */
	public String[] getTrackNames() {

		TrackDatabase trackDatabase = new TrackDatabase(this);
		trackDatabase.openReadable();
		int trackCount = (int) trackDatabase.countTracks();
		String[] currentTracks = new String[trackCount];

		for (int i = 0; i < trackCount; i++) {
			currentTracks[i] = trackDatabase.getTrack(i + 1)[1];
		}

		trackDatabase.close();

		return currentTracks;
	}
	
	private void incrementDownloadCount() {
		// Indeterminate and not cancelable, so it stays until one of the three callback outcomes
		// below dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.getting_track), true, false);

		// Lookup the track name in Parse
		ParseQuery<ParseObject> marketTracks = ParseQuery
				.getQuery("trackentity");
		marketTracks.whereEqualTo("trackname", trackDetails[1]); // name of the MarketTrack

		marketTracks.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> marketTrackList,
					ParseException e) {
				// A track no longer in the market fails like an unreachable market.
				if (e == null && !marketTrackList.isEmpty()) {
					final ParseObject downloadedMtrack = marketTrackList.get(0); // get first match
					
					// The increment is applied to this object and saved, so updatePopularity later
					// reads the already raised count from it.
					downloadedMtrack.increment("numberdownloads");
					downloadedMtrack.saveInBackground(new SaveCallback() { // increment the track's download count in Parse

								@Override
								public void done(ParseException exception) {
									if (exception == null) {
										// The local copy is inserted only after the Parse save
										// succeeds, so a failed save leaves the local list
										// unchanged.
										TrackDatabase trackDatabase=new TrackDatabase(PlayingDialog.this);
										trackDatabase.openWritable();
										trackDatabase.insertTrack(
												trackDetails[1], trackDetails[2],
												trackDetails[3]);	
										trackDatabase.close();
										
										// Tells local listeners that the track list changed so
										// they can reload it.
										Intent broadcastIntent = new Intent("trackAddedOrDeletedOrEdited");
										LocalBroadcastManager.getInstance(PlayingDialog.this)
												.sendBroadcast(broadcastIntent);

										progressDialog.dismiss();

										Global.logBreadcrumb(268);
										
										Toast.makeText(
												getApplicationContext(),
												"\"" + trackDetails[1]
														+ "\" "
														+ getResources()
																.getString(
																		R.string.track_added),
												Toast.LENGTH_LONG).show();
										
										// update rating
										updatePopularity(downloadedMtrack);
										
									} else {									
										progressDialog.dismiss();
										
										Global.logBreadcrumb(269);									
										exception.printStackTrace();
										showMarketError();
									}
								}
					});
				} else {
					progressDialog.dismiss();
					
					Global.logBreadcrumb(270);
					if (e != null) e.printStackTrace();
					showMarketError();
				}
			}
		});

	}
	
	final void showMarketError() {
		Toast.makeText(getApplicationContext(),
				R.string.track_market_error, Toast.LENGTH_LONG).show();
	}
	
	@SuppressWarnings("deprecation")
	private void updatePopularity(ParseObject marketTrack) {
		// add 365 to days if created before April 1 2014
		Calendar startCalendar = Calendar.getInstance();
		// Calendar months start at 0, so the 3 is the fourth month; the cutoff only matters to the
		// extra-365-days rule below.
		startCalendar.set(2014, 3, 1, 0, 0, 0);
		
		// find days MarketTrack been used
		Calendar startDate = Calendar.getInstance();
		startDate.setTimeInMillis(marketTrack.getCreatedAt().getTime());
		
		// Calculate the days between createdAt and now, and set minimum to 7
		Calendar endCalendar = Calendar.getInstance();
		// daysBetween works on copies, so startDate keeps its time of day for the before check
		// below.
		int daysUsed = (int) daysBetween(startDate, endCalendar);
		
		int numberDownloads = marketTrack.getInt("numberdownloads");
		if (daysUsed < 7) {
			daysUsed = 7;
		}
		
		if (numberDownloads > 30 && startDate.before(startCalendar)) {
			// add 365 days for older, often downloaded MarketTracks
			daysUsed += 365;
		}

		// Integer division: 50 downloads over 3 days uses the floor of 7, giving 5000 / 7 = 714;
		// the same count on an older track 200 days old becomes 5000 / 565 = 8.
		int newRating = (numberDownloads * 100) / daysUsed;

		marketTrack.put("popularityrating", newRating);
		marketTrack.saveInBackground();
	}
	
	/**
	 * Calculate the number of days between two dates. Return the difference
	 * between the two date objects in days
	 */
	private long daysBetween(Calendar startDate, Calendar endDate) {

		long daysBetween = 0;

		// Same era, year and day of year means the same calendar day, which returns 0 without
		// further arithmetic.
		if (startDate.get(Calendar.ERA) == endDate.get(Calendar.ERA)
				&& startDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)
				&& startDate.get(Calendar.DAY_OF_YEAR) == endDate
						.get(Calendar.DAY_OF_YEAR)) {
			// same day
			daysBetween = 0;

		} else {
			// Clones keep the callers' calendars unchanged while their time fields are zeroed.
			Calendar date = (Calendar) startDate.clone();
			Calendar endDateClone = (Calendar) endDate.clone();

			// Set time to midnight
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);

			endDateClone.set(Calendar.HOUR_OF_DAY, 0);
			endDateClone.set(Calendar.MINUTE, 0);
			endDateClone.set(Calendar.SECOND, 0);
			endDateClone.set(Calendar.MILLISECOND, 0);

			// Calculate number of days between the two dates
			long end = endDateClone.getTimeInMillis();
			long start = date.getTimeInMillis();
			// Truncating division by 86,400,000 ms; with both at midnight, 10:00 on day 1 to 08:00
			// on day 4 gives exactly 3, and abs makes the argument order irrelevant.
			daysBetween = Math.abs((end - start) / (1000 * 60 * 60 * 24));
		}

		return daysBetween;
	}
}
