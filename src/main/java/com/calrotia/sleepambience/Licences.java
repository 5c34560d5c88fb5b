/*
 * Shows a fixed licence notice in a TextView on a titleless activity, with breadcrumbs logged on
 * create and stop.
 */
package com.calrotia.sleepambience;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

public class Licences extends AnalyticsActivity {
	Global app;
	TextView licencesView;
	
	/**
	 * The notice is a single plain string, with blank lines made from paired newlines, so no
	 * layout resource is needed for it.
	 */
	String licenceText = "Sleep Ambience: Copyright 2012-2013 Casey Morgan.\n\n\n\n" +
			"Sleep Ambience uses the PagerSlidingTabStrip library by Robin Hale licenced under the Apache Licence, Version 2.0.\n\n" +
			"Sleep Ambience uses the Picasso library by Square, Inc. licenced under the Apache Licence, Version 2.0.\n\n" +
			"Sleep Ambience uses the ListViewAnimations library by Jordan Reyes licenced under the Apache Licence, Version 2.0.\n\n" +
			"Sleep Ambience uses classes from the AOSP licenced under the Apache Licence, Version 2.0.\n\n" +
			"Sleep Ambience uses classes from Apache Commons:\n\n" +
			"Copyright 2002-2005 The Apache Software Foundation.\n\n" +
			"Licensed under the Apache License, Version 2.0 (the \"License\"); " +
			"you may not use this file except in compliance with the License. " +
			"You may obtain a copy of the License at\n\n" +
			"http://www.apache.org/licenses/LICENSE-2.0\n\n" +
			"Unless required by applicable law or agreed to in writing, software " +
			"distributed under the License is distributed on an \"AS IS\" BASIS, " +
			"WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. " +
			"See the License for the specific language governing permissions and " +
			"limitations under the License.";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(135);
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_licences);
		licencesView = (TextView) findViewById(R.id.tvLicences);
		// LinkMovementMethod also scrolls the text, so a notice longer than the view can be read
		// in full.
		licencesView.setMovementMethod(LinkMovementMethod.getInstance());
		licencesView.setText(licenceText);
		
		// The window background is built by Global with the same arguments used by the other
		// dialog-style activities here.
		getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
	}
	
	@Override
	public void onStop() {
		Global.logBreadcrumb(136);
		super.onStop();
	}
}
