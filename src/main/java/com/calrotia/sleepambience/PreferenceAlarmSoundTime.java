package com.calrotia.sleepambience;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

public class PreferenceAlarmSoundTime extends AnalyticsActivity implements
		OnCheckedChangeListener {

	Global app;
	RadioGroup radioGroup;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(137);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_preference_alarm_sound_time);
		
		// manually create dialog background
		getWindow().setBackgroundDrawable(
				app.createBackgroundDrawable(this, false, true));

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		// check radio button for currently chosen setting
		String alarmLength = prefs.getString("keyAlarmLength", "120000");

		if (alarmLength.equals("30000")) {
			radioGroup.check(R.id.radio30);
		} else if (alarmLength.equals("60000")) {
			radioGroup.check(R.id.radio60);
		} else if (alarmLength.equals("180000")) {
			radioGroup.check(R.id.radio180);
		} else if (alarmLength.equals("300000")) {
			radioGroup.check(R.id.radio300);
		} else if (alarmLength.equals("600000")) {
			radioGroup.check(R.id.radio600);
		} else {
			radioGroup.check(R.id.radio120);
		}

		// The initial check above is applied before the listener is attached, so it does not fire
		// onCheckedChanged and the dialog stays open.
		// From here on, any selection saves and closes the dialog, because onCheckedChanged always
		// ends with finish().
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onStop() {		
		Global.logBreadcrumb(149);
		super.onStop();
	}

	/** Used when a radio button is clicked **/
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SharedPreferences.Editor editor = prefs.edit();

		// Each case writes the same millisecond strings that onCreate matches against, so the two
		// lists must change together.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.radio30:
			editor.putString("keyAlarmLength", "30000");
			break;
		case R.id.radio60:
			editor.putString("keyAlarmLength", "60000");
			break;
		case R.id.radio120:
			editor.putString("keyAlarmLength", "120000");
			break;
		case R.id.radio180:
			editor.putString("keyAlarmLength", "180000");
			break;
		case R.id.radio300:
			editor.putString("keyAlarmLength", "300000");
			break;
		case R.id.radio600:
			editor.putString("keyAlarmLength", "600000");
			break;
		}

		// commit() writes synchronously, so the new length is stored before finish().
		editor.commit();

		finish();
	}
	
	/** Used as an 'onClick' handler **/
	public void cancel(View view) {

		finish();
	}
}
