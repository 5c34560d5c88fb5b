package com.calrotia.sleepambience.creation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.TrackDatabase;

import java.util.HashMap;
import java.util.Map;

class DeleteConfirmClickListener implements View.OnClickListener {

	final Edit owner;

	DeleteConfirmClickListener(Edit caller) {
		owner = caller;
	}

	@Override
	public void onClick(View v) {
		Global.logBreadcrumb(86);
		String name;
		String[] trackNames = owner.getTrackNames();
		// pos is the track's 0-based row, like alarmTrack - 1. pos stays 0 when the name is absent.
		int pos = 0;
		for (int i = 0; i < trackNames.length; i++) {
			if (trackNames[i].equals(Edit.trackName)) {
				pos = i;
				break;
			}
		}
		// alarmTrack is a 1-based position in row order, so the alarm track's name is read before
		// the row is deleted.
		String currentAlarmTrackName = trackNames[owner.prefs.getInt("alarmTrack", 1) - 1];

		TrackDatabase tdb = new TrackDatabase(owner);
		tdb.openWritable();
		tdb.deleteTrack(Edit.trackName);
		tdb.close();

		String[] newTrackNames = owner.getTrackNames();

		// Keep the alarm pointing at the same track after the deletion shifts positions
		SharedPreferences.Editor editor = owner.prefs.edit();
		if (pos == owner.prefs.getInt("alarmTrack", 1) - 1)
			editor.putInt("alarmTrack", 1);
		// prefs still returns the stored value here, because the putInt above is not visible until
		// commit. Example: alarm on row 3 and row 2 deleted; the alarm's name is now at index 1,
		// so alarmTrack becomes 2.
		if (owner.prefs.getInt("alarmTrack", 1) != 1) {
			for (int i = 0; i < newTrackNames.length; i++) {
				name = newTrackNames[i];
				if (name.equals(currentAlarmTrackName)) {
					editor.putInt("alarmTrack", i + 1);
					break;
				}
			}
		}
		editor.commit();

		Intent intent = new Intent("trackAddedOrDeletedOrEdited");
		LocalBroadcastManager.getInstance(owner).sendBroadcast(intent);

		owner.dialog.dismiss();
		owner.finish();
		owner.overridePendingTransition(0, R.anim.push_down_to_bottom);
		Toast.makeText(owner.getApplicationContext(), R.string.toast_deleted, Toast.LENGTH_SHORT).show();

		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Activity", "Edit");
		FlurryAgent.logEvent("Track deleted", flurryParams);
	}
}
