/*
 * Shows a missed-alarm notice and logs breadcrumbs on create, stop and dismissal.
 */
package com.calrotia.sleepambience;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class MissedAlarm extends AnalyticsActivity {
	Global app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(115);
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_missed_alarm);
		
		// A touch outside the window does not close it; ok() closes it instead.
		setFinishOnTouchOutside(false);
		
		getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
	}

	@Override
	public void onStop() {
		Global.logBreadcrumb(118);
		super.onStop();
	}
	
	public void ok(View v) {
		Global.logBreadcrumb(119);
		
		finish();
	}
}
