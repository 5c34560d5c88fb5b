package com.calrotia.sleepambience;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Service to play the generated track in background
 *
 */
public class SoundService extends Service {

    /**
     * This is static and replaced on every start, so onDestroy acts on the player from the latest
     * start.
     */
    static AmbiencePlayer player;
    Global globalState;
    String[] trackInfo;
    LocalBroadcastManager broadcasts;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        FlurryAgent.onStartSession(this, Global.appKey);
        broadcasts = LocalBroadcastManager.getInstance(this);

    }

    @SuppressLint("InlinedApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // System tray notification builder
        globalState = (Global) getApplicationContext();
        NotificationCompat.Builder mBuilder;
        // The extra must hold at least four entries, since indexes 0 to 3 are read below. Index 1
        // is the notification title.
        trackInfo = intent.getStringArrayExtra("track");
        Crashlytics.setString("track[0]", trackInfo[0]);
        Crashlytics.setString("track[1]", trackInfo[1]);
        Crashlytics.setString("track[2]", trackInfo[2]);
        Crashlytics.setString("track[3]", trackInfo[3]);
        // Initialize notification
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_playing)
                .setContentTitle(trackInfo[1]) // track name
                .setContentText(getResources().getString(R.string.notification_content));
        // Intent to reopen the playing dialog from the notification
        Intent resultIntent = new Intent(this, PlayingDialog.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        // Create pending intent and set action
        Intent stopReceive = new Intent("trackStopped");
        // The Stop action fires "trackStopped" as a system broadcast, while onDestroy sends the
        // same action through LocalBroadcastManager. A receiver registered with only one of them
        // never gets the other.
        PendingIntent playingIntent = PendingIntent.getBroadcast(this, 0, stopReceive, 0);
        // Add large style with big details
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(getResources().getString(R.string.notification_content));
        mBuilder.setStyle(bigStyle);
        mBuilder.addAction(R.drawable.icon_clear, this.getString(R.string.stop_track), playingIntent);
        // Set high notification priority
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Start service in foreground
        startForeground(9632147, mBuilder.build());
        // Play the audio track through the service
        player = new AmbiencePlayer();
        player.play(trackInfo, this);
        globalState.setSoundServiceActive(true);
        // Notify flurry
        Map<String, String> params = new HashMap<>();
        params.put("Service", "SoundService");
        FlurryAgent.logEvent("Track played", params, true);
        // The system does not recreate the service after killing it, so playback ends with the
        // process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Notify activities that track has stopped
        Intent intent = new Intent("trackStopped");
        // This is sent first so listening activities update before the state below is cleared.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Mark the sound service inactive
        globalState.setSoundServiceActive(false);
        player.startSleepTimer(this);
        // Stop the timer service if the sleep timer is running
        if (globalState.isSleepTimerActive()) {
            // TimerService sets the sleep timer flag while its timer runs, so true here means that
            // service is stopped together with playback.
            globalState.setSleepTimerActive(false);
            Intent timerIntent = new Intent(this, TimerService.class);
            stopService(timerIntent);
        }
        FlurryAgent.endTimedEvent("Track played");
    }
}
