/*
 * Shows the preferences screen from its XML resource and wires three checkbox preferences to one
 * change listener. Any change to those checkboxes sends a local trackAddedOrDeletedOrEdited
 * broadcast so the track list display can update. The share entry opens a chooser for a plain-text
 * message, then logs the click as breadcrumb 57 and as an analytics event tagged with the
 * Preferences activity.
 */
package com.calrotia.sleepambience;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	Global app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.app = (Global) getActivity().getApplicationContext();

		super.onCreate(savedInstanceState);
		// bindPreferences looks preferences up by key, so it must run after this load; a key
		// missing from the XML makes findPreference return null.
		addPreferencesFromResource(R.xml.preferences);

		// Bind preferences to listeners
		bindPreferences();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	/**
	 * The casts require each of the three keys to be declared as a CheckBoxPreference in the XML.
	 */
	private void bindPreferences() {
		// Binds the image and track name options to this listener
		((CheckBoxPreference) findPreference("keyShowImages")).setOnPreferenceChangeListener(this);
		((CheckBoxPreference) findPreference("keyCycleImages")).setOnPreferenceChangeListener(this);
		((CheckBoxPreference) findPreference("keyScrollLongTrackNames")).setOnPreferenceChangeListener(this);

		// Share button in the preferences menu
		findPreference("share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Global.logBreadcrumb(57);

				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
				share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
				share.setType("text/plain");
				startActivity(Intent.createChooser(share, getResources().getString(R.string.select_share_method)));

				Map<String, String> flurryEvent = new HashMap<String, String>();
				flurryEvent.put("Activity", "Preferences");
				FlurryAgent.logEvent("Share Sleep Ambience clicked", flurryEvent);

				return true;
			}
		});
	}

	/**
	 * Called before the new value is saved; returning true lets the change be stored, while false
	 * would reject it.
	 */
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {

		// Broadcast that the track list display has changed
		Intent updateMain = new Intent("trackAddedOrDeletedOrEdited");
		LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(updateMain);

		return true;
	}
}
