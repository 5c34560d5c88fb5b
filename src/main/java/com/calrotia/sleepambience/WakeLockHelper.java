/*
 * Keeps at most one static wake lock. acquireWakeLock releases any lock already held, then
 * acquires a new one with flags that wake the screen. releaseWakeLock releases the lock and clears
 * it, so a second call does nothing.
 */
package com.calrotia.sleepambience;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {
	private static PowerManager.WakeLock wakeLock;
	
	public static void acquireWakeLock(Context context) {
		// Acquire a wakelock.
		if (wakeLock != null) wakeLock.release();
		// Initialize WakeLock.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock");
		wakeLock.acquire();
	}
	
	public static void releaseWakeLock() {
		// If possible, release wakeLock.
		if (wakeLock != null) wakeLock.release();
		wakeLock = null;
	}
}
