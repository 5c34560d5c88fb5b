/*
 * Shows a fixed help screen, opened from the filter setup, over the app's generated background,
 * and closes when ok is called.
 */
package com.calrotia.sleepambience.market;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;

public class IconHelp extends AnalyticsActivity {

    Global app;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        app = (Global)getApplicationContext();
        Global.logBreadcrumb(131);
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_icon_help);

        //  Set the background
        getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
    }

    @Override
    public void onStop() {
        Global.logBreadcrumb(132);
        super.onStop();
    }

    /**
     * Logs a breadcrumb and closes the screen.
     */
    public void ok(View view) {
        Global.logBreadcrumb(133);
        finish();
    }
}
