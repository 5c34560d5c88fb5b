/*
 * When the scheduled broadcast arrives, takes a wake lock and starts AlarmActivity;
 * FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
 */
package com.calrotia.sleepambience;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent notificationIntent) {
      WakeLockHelper.acquireWakeLock(context);
      Intent dialogIntent = new Intent(context, AlarmActivity.class);
      dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(dialogIntent);
   }
}
