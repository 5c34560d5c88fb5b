/*
 * Timer task that ends a temporary gradient: it clears Global.backgroundOverride, then sends a
 * local "backgroundColourChanged" broadcast so createBackgroundDrawable reads the saved colours
 * again.
 */
package com.calrotia.sleepambience;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.TimerTask;

class BackgroundResetTask extends TimerTask {
    private final Global global;

    BackgroundResetTask(Global global) {
        this.global = global;
    }

    public void run() {

        Global.backgroundOverride = false;
        // notify broadcast receivers to reset gradient
        Intent intent = new Intent("backgroundColourChanged");
        LocalBroadcastManager.getInstance(global).sendBroadcast(intent);
    }
}
