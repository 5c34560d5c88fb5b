/*
 * Hosts SettingsFragment as the whole content of an activity whose Up button behaves like Back.
 * Each time the activity stops it logs the current stop-on-call, close-after-sleep and
 * alarm-length values to Flurry, reading them with the same defaults used elsewhere.
 */
package com.calrotia.sleepambience;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Preferences extends AnalyticsActivity {

	Global app;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(58);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);

		// display the fragment as the main content
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// manually create dialog background
		getWindow().setBackgroundDrawable(
				app.createBackgroundDrawable(this, false, false));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs on every stop, not only on exit, so the same settings can be logged more than once.
	 */
	@Override
	public void onStop() {
		// log user's choices
		logPreferences();

		Global.logBreadcrumb(61);
		super.onStop();
	}

	/**
	 * Log user's settings so far when this Activity stops
	 */
	private void logPreferences() {
		Map<String, String> settingsMap = new HashMap<String, String>();
		settingsMap.put("Activity", "Preferences");
		// Defaults match those read elsewhere, so an unset preference is logged as the value
		// actually in effect.
		settingsMap.put("Stop on phone call", (prefs.getBoolean(
				"keyStopOnPhoneCall", true)) + "");
		settingsMap.put("Close app after sleep",
				(prefs.getBoolean("keyCloseAfterSleep", false)) + "");
		settingsMap.put("Alarm sound time",
				prefs.getString("keyAlarmLength", "120000"));

		FlurryAgent.logEvent("Preferences when PreferenceActivity closed",
				settingsMap);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		// the Up button acts like Back
		case android.R.id.home:
			Global.logBreadcrumb(70);
			// Routing Up through onBackPressed gives it exactly the Back behavior.
			this.onBackPressed();
			handled = true;
			break;
		default:
			// Other items are reported as unhandled.
			handled = false;
			break;
		}

		return handled;
	}
}
