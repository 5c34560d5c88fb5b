/*
 * Plays the track from the "track" string-array extra through a new AmbiencePlayer without any
 * notification, and sets Global's temp-service flag while it runs. onDestroy clears that flag,
 * calls startSleepTimer on the player and ends the timed "Track played" Flurry event begun in
 * onStartCommand, so it depends on onStartCommand having run first.
 */
package com.calrotia.sleepambience;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Service to play a track without a foreground notification
 *
 */
public class SoundServiceTemp extends Service {

    /**
     * Static, so each start replaces the player shared by all instances.
     */
    static AmbiencePlayer player;
    Global globalState;
    String[] trackInfo;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        FlurryAgent.onStartSession(this, Global.appKey);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Play the audio track through the service
        globalState = (Global) getApplicationContext();
        trackInfo = intent.getStringArrayExtra("track");
        player = new AmbiencePlayer();
        player.play(trackInfo, this);
        globalState.setTempServiceActive(true);
        Map<String, String> params = new HashMap<>();
        params.put("Service", "SoundService");
        FlurryAgent.logEvent("Track played", params, true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        globalState.setTempServiceActive(false);
        player.startSleepTimer(this);
        FlurryAgent.endTimedEvent("Track played");
    }
}
