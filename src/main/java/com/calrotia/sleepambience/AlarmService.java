package com.calrotia.sleepambience;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.flurry.android.FlurryAgent;

// Foreground service that schedules the wake alarm

public class AlarmService extends Service {
   // Global vars
   AlarmManager alarmManager;
   Intent alarmIntent;
   PendingIntent alarmPendingIntent;
   Global app;
   SharedPreferences prefs;

   @Override
   public IBinder onBind(Intent intent) {
      return null;    // Because we don't allow binding
   }

   @Override
   public void onCreate() {
      // FLURRY: Start a session for this service
      FlurryAgent.onStartSession(this, Global.appKey);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      app = (Global) getApplicationContext();
      prefs = PreferenceManager.getDefaultSharedPreferences(this);

      // Add notification that wake alarm service is running
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.icon_alarm)
            .setContentTitle(getResources().getString(R.string.wake_alarm_active) + " " + app.formatWakeAlarm());
      Intent notificationIntent = new Intent(this, MainActivity.class);
      notificationIntent.setAction(Intent.ACTION_MAIN);
      notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0));
      // Running in the foreground keeps the system from killing the service while the alarm is
      // pending. Tapping the notification opens MainActivity the way the launcher does.
      startForeground(3632795, builder.build());

      // Start the wake alarm
      scheduleAlarm(Global.getWakeAlarmMillis());

      return Service.START_NOT_STICKY;     // Don't restart if the system kills this service
   }

   @Override
   public void onDestroy() {
      // Clear the alarm if forced to quit
      try {
         alarmManager.cancel(alarmPendingIntent);
         alarmIntent = null;
         alarmPendingIntent = null;
         alarmManager = null;
      }
      catch (Exception ignored) {
      }

      app.setNotificationsEnabled(false);
   }

   private void scheduleAlarm(long alarmTimeMillis) {
      alarmIntent = new Intent(this, AlarmReceiver.class);
      // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time. A
      // new set() then replaces any pending alarm, and cancel() in onDestroy matches it.
      alarmPendingIntent = PendingIntent.getBroadcast(this, 192837, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      // RTC_WAKEUP takes wall-clock time in milliseconds since the epoch.
      alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, alarmPendingIntent);     // Wakes up the device if asleep

      app.setNotificationsEnabled(true);
   }
}
