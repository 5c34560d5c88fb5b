package com.calrotia.sleepambience;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Service running the sleep timer and stopping playback when it runs out
 *
 */
public class TimerService extends Service {

    /**
     * This is created on each start in startTimer. onDestroy can run before it exists, and the
     * catch around shutdownNow absorbs that.
     */
    ScheduledExecutorService scheduler;
    SharedPreferences preferences;
    Global globalState;

    @Override
    public void onCreate() {
        // Initialize flurry service event
        FlurryAgent.onStartSession(this, Global.appKey);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Initialize global state and notification builder
        globalState = (Global) getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_timer)
                .setContentTitle(getResources().getString(R.string.sleep_timer_active));
        // Intent to reopen the main activity from the notification
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        // Make this a foreground service
        startForeground(2632789, mBuilder.build());
        // This reads the preferences and global state set up above, so it must come after them.
        startTimer();
        // Send Flurry analytics event
        Map<String, String> params = new HashMap<String, String>();
        params.put("Service", "TimerService");
        params.put("Timer length", preferences.getInt("keyTimerMinutes", 30) + "");
        FlurryAgent.logEvent("Sleep timer initiated", params, true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // This stops the ticks even when the timer has not run out yet.
        try { scheduler.shutdownNow(); }
        catch (Exception ignore) {}
        globalState.setSleepTimerActive(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Service", "TimerService");
        params.put("Timer length", preferences.getInt("keyTimerMinutes", 30) + "");
        FlurryAgent.logEvent("Sleep timer went off", params, true);
    }

    private void startTimer()
    {
        // Set timer start time from preference default (minutes)
        globalState.setSleepTimerActive(true);
        // The duration in ms is computed in int: the default of 30 minutes gives 1,800,000. Values
        // above 35,791 minutes overflow.
        globalState.setSleepTimerRemaining((preferences.getInt("keyTimerMinutes", 30) * 60 * 1000));
        // The stop time uses elapsedRealtime, which keeps counting through deep sleep and ignores
        // wall-clock changes.
        globalState.setSleepTimerEnd(SystemClock.elapsedRealtime() + globalState.getSleepTimerRemaining());
        // Create a scheduler to wake every second and calculate until reaching set time, sending broadcast
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first tick runs at once, then one runs every second. An exception escaping run would
        // cancel all later ticks.
        scheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        // sleepTimerRemaining holds the remaining ms. Expiry is seen on the tick after it
                        // drops to zero or below, so playback stops up to about a second late. A
                        // tick 300 ms past the stop time stores -300, and the next tick stops
                        // playback.
                        long time = globalState.getSleepTimerRemaining();
                        if (time <= 0)
                        {
                            Global.logBreadcrumb(45);
                            // Timer ran out, stop playback
                            globalState.setSleepTimerActive(false);
                            Global.fadeStepMillis = 200;
                            globalState.stopPlayback();
                            // Shutting down from inside the task lets this run finish but prevents
                            // further ticks. stopSelf then leads to onDestroy, which shuts down
                            // again with no effect.
                            scheduler.shutdownNow();
                            // Send timer went off broadcast to activity
                            Intent intent = new Intent("timerWentOff");
                            LocalBroadcastManager.getInstance(TimerService.this).sendBroadcast(intent);
                            stopSelf();
                        }
                        else
                        {
                            time = globalState.getSleepTimerEnd() - SystemClock.elapsedRealtime();

                            globalState.setSleepTimerRemaining(time);

                            Intent intent = new Intent("timerTicked");
                            LocalBroadcastManager.getInstance(TimerService.this).sendBroadcast(intent);
                        }
                    }
                }, 0, 1, TimeUnit.SECONDS);
    }
}
