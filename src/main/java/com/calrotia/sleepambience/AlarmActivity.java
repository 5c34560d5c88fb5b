package com.calrotia.sleepambience;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.animation.AnimationFactory;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen wake alarm shown over the lock screen. It plays the chosen track and flips through
 * its images. It ends itself after the alarm length, and sends the user to MissedAlarm if they
 * never stopped it.
 */
public class AlarmActivity extends AnalyticsActivity {
   // Global vars
   Global app;
   AudioManager audioManager;
   LocalBroadcastManager broadcastManager;
   int originalVolume;
   SharedPreferences prefs;
   String[] tracks;
   TextView trackNameView;
   Timer timer;
   TimerTask timerTask;
   ViewFlipper viewFlipper;
   Handler handler = new Handler();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);   // show when locked, dismiss keyguard
      window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // turn screen on, keep screen on

      app = (Global) getApplicationContext();
      Global.logBreadcrumb(25);

      // Reset on every start. Only the timer below sets it true, and finishAlarm reads it to
      // decide on MissedAlarm.
      app.setAlarmMissed(false);   // Used to determine if we need to redirect to MissedAlarm activity
      
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);   // Hides the title bar
      setContentView(R.layout.activity_alarm);
      getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, false));
      prefs = PreferenceManager.getDefaultSharedPreferences(this);

      // Setup AudioManager
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      // Saved before the override so finishAlarm can put the music volume back.
      originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      // Uses maximum volume when no alarm volume has been saved. Flag 0 means no volume UI or
      // sound is shown for the change.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("keyAlarmVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);

      // Stop background alarm service
      stopService(new Intent(this, AlarmService.class));

      // Setup broadcast manager
      broadcastManager = LocalBroadcastManager.getInstance(this);

      // Get selected wake alarm track
      TrackDatabase db = new TrackDatabase(this);
      db.openReadable();
      // Track id 1 is used when no alarm track was chosen.
      tracks = db.getTrack(prefs.getInt("alarmTrack", 1));
      db.close();

      // Setup track text
      trackNameView = (TextView) findViewById(R.id.tvTrackName);
      // tracks[1] holds the display name.
      trackNameView.setText(tracks[1]);

      // Setup viewFlipper
      viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

      // Build the image list
      String[] playlist = app.buildImageList(tracks);

      // Add all images to the viewFlipper
      for (final String aPlaylist : playlist) {
         ImageView imageView = new ImageView(this);

         // Images are resized to this square size before display rather than loaded at full size.
         int dims = (int) getResources().getDimension(R.dimen.alarm_activity_view_flipper);
         // Names starting with "zz_" are bundled drawables looked up by name among R.drawable
         // fields; anything else is a file path.
         if (aPlaylist.startsWith("zz_")) {
            // Bundled image - load the local resource based on its name
            Picasso.with(this).load(Global.getStaticIntField(aPlaylist, R.drawable.class)).resize(dims, dims).into(imageView);
         }
         else {
            // Load the image from the file system
            File imgFile = new File(aPlaylist);
            Picasso.with(this).load(imgFile).resize(dims, dims).into(imageView);
         }
         viewFlipper.addView(imageView);
      }

      // Let viewFlipper know how to do it's thing
      if (playlist.length > 1) {
         // Only set up with two or more images; a single image stays still. It flips every 8000 ms
         // with 2000 ms transitions.
         viewFlipper.setFlipInterval(8000);
         viewFlipper.setAutoStart(true);
         viewFlipper.setInAnimation(AnimationFactory.createInAnimation(2000, 0));
         viewFlipper.setOutAnimation(AnimationFactory.createOutAnimation(2000, 0));
      }

      // FLURRY: Log event
      Map<String, String> flurryEventParams = new HashMap<>();
      flurryEventParams.put("Activity", "AlarmDialog");
      DateFormat df = DateFormat.getDateTimeInstance();
      flurryEventParams.put("Time", df.format(Calendar.getInstance().getTime()));
      FlurryAgent.logEvent("Wake alarm went off", flurryEventParams);

      // Tell any listener to remove the alarm card
      Intent intent = new Intent("alarm_went_off_so_remove_card");
      // Local broadcast, so only receivers inside this app see it.
      broadcastManager.sendBroadcast(intent);

      // Playback and the stop timer start 1500 ms after onCreate, unless finishAlarm comes first.
      handler.postDelayed(new Runnable() {
                                   @SuppressWarnings("ConstantConditions")
                                   @Override
                                   public void run() {
                                      app.playTempSounds(tracks);
                                      // keyAlarmLength is stored as a string of milliseconds; a
                                      // non-numeric value makes parseInt throw.
                                      timer = new Timer();
                                      timerTask = new TimerTask() {
                                         @Override
                                         public void run() {
                                            // Set before finish so the onStop cleanup sees it and
                                            // opens MissedAlarm.
                                            app.setAlarmMissed(true);   // User never turned off the alarm, so redirect to MissedAlarm
                                            finish();
                                         }
                                      };

                                      // Timer stops the alarm once the alarm length has passed
                                      timer.schedule(timerTask, Integer.parseInt(prefs.getString("keyAlarmLength", "120000")));     // Default is 2 minutes
                                   }
                                }, 1500
      );
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   public void onStop() {
      Global.logBreadcrumb(26);
      super.onStop();
      // Every way of leaving (stop button, back, timeout, another app) ends the alarm here.
      finishAlarm();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   public void stopAlarm(View view) {
      Global.logBreadcrumb(27);
      // finish leads to onStop, which does the cleanup.
      finish();
   }

   @Override
   public void onBackPressed() {
      Global.logBreadcrumb(28);
      super.onBackPressed();
   }

   private void finishAlarm() {
      handler.removeCallbacksAndMessages(null);
      // Stop playback
      app.stopPlayback();
      // The catch covers the case where the activity stopped before the delayed runnable created
      // the timer.
      try {
         timer.cancel();
         timerTask.cancel();
      }
      catch (Exception ignored) {
      }

      // Disable keepScreenOn flag
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      // Re-enable widget button
      app.setWidgetEnabled(true);

      // Remove notification
      app.setNotificationsEnabled(false);

      // Restore the original volume
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

      // Redirect user to MissedAlarm activity if trigger is true
      if (app.isAlarmMissed()) {
         // Only reached when the timer ended the alarm, not the user.
         startActivity(new Intent(this, MissedAlarm.class));

         // FLURRY: Log event
         Map<String, String> flurryEventParams = new HashMap<>();
         flurryEventParams.put("Activity", "AlarmDialog");
         FlurryAgent.logEvent("Missed alarm", flurryEventParams);

         // Reset the variable
         app.setAlarmMissed(false);
      }

      // Clean up: the wake lock goes now; the system calls onDestroy itself
      WakeLockHelper.releaseWakeLock();
   }

   @Override
   protected void onDestroy() {
      // Releases the wake lock that AlarmReceiver acquired when the alarm fired.
      WakeLockHelper.releaseWakeLock();
      super.onDestroy();
   }
}
