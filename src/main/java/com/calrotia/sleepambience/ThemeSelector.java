/*
 * Previews and saves the two colours of the window's background gradient. Two ColourWheel views
 * report changes through onColourChanged, which redraws the background from the current
 * startColour and endColour, and these values survive recreation through the instance-state
 * bundle. save writes them to preferences only when Global.ambienceEnabled is true; otherwise a
 * dialog either applies them as a temporary gradient in Global or opens the billing activity. Both
 * closing paths go through closeWithBroadcast so that listeners hear about the change.
 */
package com.calrotia.sleepambience;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.colourwheel.ColourWheel;
import com.calrotia.sleepambience.colourwheel.OnColourChangedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity for choosing the background gradient colours
 *
 */
public class ThemeSelector extends AnalyticsActivity implements OnColourChangedListener {

    private ColourWheel endWheel, startWheel;
    private SharedPreferences preferences;
    Global globalState;
    /**
     * The current picks, which may differ from the saved preferences until save runs.
     */
    int startColour, endColour;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        globalState = (Global) getApplicationContext();
        Global.logBreadcrumb(256);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        getWindow().setBackgroundDrawable(globalState.createBackgroundDrawable(this, false, false));
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_theme_selector);
        // A recreated activity keeps the unsaved picks; a fresh start reads the saved keys and
        // falls back to the default colour resources.
        if (savedInstanceState != null) {
            startColour = savedInstanceState.getInt("startColour");
            endColour = savedInstanceState.getInt("endColour");
        } else {
            startColour = preferences.getInt("keyGradientStart", getResources().getColor(R.color.gradient_start_default));
            endColour = preferences.getInt("keyGradientEnd", getResources().getColor(R.color.gradient_end_default));
        }
        startWheel = (ColourWheel) findViewById(R.id.colourWheelStart);
        startWheel.setOnColourChangedListener( ThemeSelector.this );
        startWheel.setPointerToColour(startColour); // set starting colours from settings or temp
        endWheel = (ColourWheel) findViewById(R.id.colourWheelEnd);
        endWheel.setOnColourChangedListener( ThemeSelector.this );
        endWheel.setPointerToColour(endColour); // set starting colours from settings or temp
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.refreshSoundData(this);
    }

    @Override
    public void onStop() {
        Global.logBreadcrumb(257);
        super.onStop();
    }

    @Override
    public void onColourChanged(View view, int color) {
        // Method for wheel listener to assign temporary gradient values for preview
        switch (view.getId()) {
            case R.id.colourWheelStart:
                startColour = color;
                break;
            case R.id.colourWheelEnd:
                endColour = color;
                break;
        }
        // Every change rebuilds the whole gradient from both values, so moving one wheel keeps the
        // other wheel's colour.
        getWindow().setBackgroundDrawable(globalState.createGradientDrawable(this, false, false, startColour, endColour));
    }

    @Override
    public void onBackPressed() {
        // Method for acting as back button but implementing custom animation
        Global.logBreadcrumb(258);
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-out animation replaces the default one for
        // this finish.
        overridePendingTransition(0, R.anim.push_out_to_right);
    }

    /**
     * Closes without saving, without the broadcast and without a temporary gradient.
     */
    public void cancel(View view) {
        Global.logBreadcrumb(259);
        finish();
        overridePendingTransition(0, R.anim.push_out_to_right);
    }

    public void save(View view) {
        Global.logBreadcrumb(260);
        if (Global.ambienceEnabled) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("keyGradientStart", startColour);
            editor.putInt("keyGradientEnd", endColour);
            editor.commit(); // Save preference edits
            closeWithBroadcast();
        }
        else {
            // Prompt to upgrade to premium at save button
            final AlertDialogBuilder premiumDialog = new AlertDialogBuilder(this);
            premiumDialog.setMessage(R.string.save_theme_requires_premium);
            premiumDialog.setLeftButton(R.string.not_now, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Global.logBreadcrumb(261);
                    premiumDialog.dismiss();
                    // Declining keeps the picks only as Global's temporary gradient; the
                    // preferences stay unchanged.
                    globalState.setTemporaryGradient(startColour, endColour);
                    closeWithBroadcast();
                    Map<String, String> params = new HashMap<>();
                    params.put("Activity", "ThemeSelector");
                    FlurryAgent.logEvent("Declined purchasing premium", params);
                }
            });
            premiumDialog.setRightButton(R.string.sure,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Global.logBreadcrumb(262);
                            premiumDialog.dismiss();
                            Intent billingIntent = new Intent(ThemeSelector.this, BillingPurchaseHelper.class);
                            // The result arrives in onActivityResult under request code 8741.
                            startActivityForResult(billingIntent, 8741);
                            Map<String, String> params = new HashMap<>();
                            params.put("Activity", "ThemeSelector");
                            FlurryAgent.logEvent("Accepted purchasing premium", params);
                        }
                    });
            premiumDialog.createDialog(this, false).show();
        }
    }

    final void closeWithBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers in this app registered there for
        // "backgroundColourChanged" get it.
        Intent intent = new Intent("backgroundColourChanged");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        overridePendingTransition(0, R.anim.push_out_to_right);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("startColour", startColour);
        savedInstanceState.putInt("endColour", endColour);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Method for handling premium upgrade flow result
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8741:
                    // This turns premium on but does not save the colours; the user has to press
                    // save again, and that call then takes the saving branch.
                    Global.ambienceEnabled = true;
                    Toast.makeText(getApplicationContext(), R.string.premium_upgrade_activated, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
