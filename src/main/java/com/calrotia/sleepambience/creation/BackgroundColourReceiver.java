/*
 * Repaints the Edit window's background from Global's drawable each time the local
 * "backgroundColourChanged" broadcast arrives; Edit registers it in onCreate and unregisters it in
 * onDestroy.
 */
package com.calrotia.sleepambience.creation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BackgroundColourReceiver extends BroadcastReceiver {

	final Edit owner;

	BackgroundColourReceiver(Edit caller) {
		owner = caller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.getWindow().setBackgroundDrawable(owner.globalState.createBackgroundDrawable(owner, false, false));
	}
}
