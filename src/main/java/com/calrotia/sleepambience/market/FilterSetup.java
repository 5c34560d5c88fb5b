/*
 * A screen for choosing which sound packs, download range and sort order the track list is
 * filtered by. onCreate loads the last saved choices from default shared preferences into the pack
 * flags, both text fields and the spinner. The click handlers change only the in-memory flags and
 * icons. getTracks checks the inputs, logs them to Flurry and normalizes the range. If at least
 * one pack is on, it writes everything back, raises Global's filters-changed flag and closes;
 * cancel closes without saving.
 */
package com.calrotia.sleepambience.market;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.CustomAlertDialog;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FilterSetup extends AnalyticsActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Index of the chosen sort option, 0 to 2, in the same order as the labels added in
     * setupOrderSpinner.
     */
    private int order;

    /**
     * A true flag means the pack is included; its icon is set visible whenever the pack is
     * excluded.
     */
    private boolean houseFilter;
    private boolean cityFilter;
    private boolean forestFilter;
    private boolean meditationFilter;
    private boolean beachFilter;
    private boolean countryFilter;
    private boolean instrumentalFilter;

    private EditText minDownloadsInput;
    private EditText maxDownloadsInput;

    private ImageView houseIcon;
    private ImageView cityIcon;
    private ImageView forestIcon;
    private ImageView meditationIcon;
    private ImageView beachIcon;
    private ImageView countryIcon;
    private ImageView instrumentalIcon;

    private Spinner orderSpinner;

    private SharedPreferences prefs;

    private Global app;

    AlertDialogBuilder dialog;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        app = (Global)getApplicationContext();
        Global.logBreadcrumb(121);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_filter_setup);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        minDownloadsInput = (EditText)findViewById(R.id.etMinDownloads);
        maxDownloadsInput = (EditText)findViewById(R.id.etMaxDownloads);
        orderSpinner = (Spinner)findViewById(R.id.spinner);
        houseIcon = (ImageView)findViewById(R.id.xHouse);
        cityIcon = (ImageView)findViewById(R.id.xCity);
        forestIcon = (ImageView)findViewById(R.id.xForest);
        meditationIcon = (ImageView)findViewById(R.id.xMeditation);
        beachIcon = (ImageView)findViewById(R.id.xBeach);
        countryIcon = (ImageView)findViewById(R.id.xCountry);
        instrumentalIcon = (ImageView)findViewById(R.id.xInstrumental);

        // Every pack defaults to included when nothing is saved; here icons are only made visible,
        // for packs saved as excluded.
        houseFilter = prefs.getBoolean("filter_house", true);
        if (!houseFilter) {
            houseIcon.setVisibility(View.VISIBLE);
         }
        cityFilter = prefs.getBoolean("filter_city", true);
        if (!cityFilter) {
            cityIcon.setVisibility(View.VISIBLE);
        }
        forestFilter = prefs.getBoolean("filter_forest", true);
        if (!forestFilter) {
            forestIcon.setVisibility(View.VISIBLE);
        }
        meditationFilter = prefs.getBoolean("filter_meditation", true);
        if (!meditationFilter) {
            meditationIcon.setVisibility(View.VISIBLE);
        }
        beachFilter = prefs.getBoolean("filter_beach", true);
        if (!beachFilter) {
            beachIcon.setVisibility(View.VISIBLE);
        }
        countryFilter = prefs.getBoolean("filter_country", true);
        if (!countryFilter) {
            countryIcon.setVisibility(View.VISIBLE);
        }

        instrumentalFilter = prefs.getBoolean("filter_instrumental", true);
        if (!instrumentalFilter) {
            instrumentalIcon.setVisibility(View.VISIBLE);
        }


        // Defaults of 0 and 10000 fill the range when nothing is saved, the same 10000 that
        // getTracks puts in for a negative maximum.
        minDownloadsInput.setText("" + prefs.getInt("filter_min_downloads", 0));
        maxDownloadsInput.setText("" + prefs.getInt("filter_max_downloads", 10000));

        // Must run after prefs is assigned, because it reads the saved order from it.
        setupOrderSpinner();

        //  Set the background
        getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));

    }

    @Override
    public void onStop() {
        Global.logBreadcrumb(229);
        super.onStop();
    }

    /**
     * An empty field shows a toast and returns before anything is logged or saved.
     */
    public void getTracks(View view) {
        Global.logBreadcrumb(122);

        String minDownloads = minDownloadsInput.getText().toString().trim();
        String maxDownloads = maxDownloadsInput.getText().toString().trim();

        if (minDownloads.length() < 1) {
            Toast.makeText(getApplicationContext(), R.string.enter_min_downloads, Toast.LENGTH_LONG).show();
        } else if (maxDownloads.length() < 1) {
            Toast.makeText(getApplicationContext(), R.string.enter_max_downloads, Toast.LENGTH_LONG).show();
        } else {

            // A count with more digits than an int holds is rejected like a missing one.
            int min, max;
            try {
                min = Integer.parseInt(minDownloads);
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), R.string.enter_min_downloads, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                max = Integer.parseInt(maxDownloads);
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), R.string.enter_max_downloads, Toast.LENGTH_LONG).show();
                return;
            }

            // Stays empty for an order outside 0 to 2; the text only labels the analytics event,
            // while the preference stores the number.
            String ordering = "";

            if (order == 0) {
                ordering = "Most recent";
            } else if (order == 1) {
                ordering = "Most popular";
            } else if (order == 2) {
                ordering = "Most downloads";
            }

            //  Report it to Flurry
            Map<String, String> flurryData = new HashMap<>();
            // The event records the numbers as parsed, before the swap and clamping below, and the
            // pack flags in the order given by the key.
            flurryData.put("Activity", "FilterSetup");
            flurryData.put("Min downloads", "" + min);
            flurryData.put("Max downloads", "" + max);
            flurryData.put("Order by", ordering);
            flurryData.put("House, City, Forest, Meditation, Beach, Country, Instrumental", houseFilter + ", " + cityFilter + ", " + forestFilter + ", "  + meditationFilter + ", " + beachFilter + ", " + countryFilter + ", " + instrumentalFilter);

            FlurryAgent.logEvent("Get tracks selected", flurryData);

            //  Swap numbers, if necessary
            if (min > max) {
                // A reversed range is swapped, so min 500 and max 100 become 100 and 500.
                int tempVal;
                tempVal = min;
                min = max;
                max = tempVal;
            }

            //  Make sure they're positive
            if (min < 0) {
                // Clamping runs after the swap: -20 and -3 keep their order, then min becomes 0
                // and max, being negative, becomes 10000.
                min = 0;
            }

            if (max < 0) {
                max = 10000;
            }

            // With every pack excluded nothing is saved, and the screen stays open behind a dialog
            // asking for a pack.
            if (!beachFilter && !cityFilter && !forestFilter && !houseFilter && !meditationFilter && !countryFilter && !instrumentalFilter) {

                dialog = new AlertDialogBuilder(this);
                dialog.setMessage(R.string.select_pack);
                dialog.setMiddleButton(R.string.dialog_ok, new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                CustomAlertDialog customDialog = dialog.create(FilterSetup.this);
                customDialog.show();
            } else {

                // Flags, range and order are written together, and commit writes synchronously, so
                // the values are stored before the flag is raised and the screen closes.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("filter_house", houseFilter);
                editor.putBoolean("filter_city", cityFilter);
                editor.putBoolean("filter_forest", forestFilter);
                editor.putBoolean("filter_meditation", meditationFilter);
                editor.putBoolean("filter_beach", beachFilter);
                editor.putBoolean("filter_country", countryFilter);
                editor.putBoolean("filter_instrumental", instrumentalFilter);
                editor.putInt("filter_min_downloads", min);
                editor.putInt("filter_max_downloads", max);
                editor.putInt("filter_order", order);
                editor.commit();

                // Raised only after a successful save.
                app.setFiltersChanged(true);

                finish();
            }
        }
    }

    /**
     * Leaves without writing anything, so pack toggles made on this screen are dropped.
     */
    public void cancel(View view) {
        Global.logBreadcrumb(123);
        finish();
    }

    public void setupOrderSpinner() {
        ArrayList<String> list = new ArrayList<>();

        // The three labels are added in the order that getTracks maps to order values 0, 1 and 2,
        // so reordering them changes what is saved.
        list.add(getResources().getString(R.string.most_recent));
        list.add(getResources().getString(R.string.most_popular));
        list.add(getResources().getString(R.string.most_downloads));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderSpinner.setAdapter(adapter);
        orderSpinner.setOnItemSelectedListener(this);

        orderSpinner.setPopupBackgroundDrawable(app.createBackgroundDrawable(this, false, true));

        //  Set the spinner to the saved order
        orderSpinner.setSelection(prefs.getInt("filter_order", 0));
        // Set directly so that it holds the saved value even before the spinner reports a
        // selection.
        order = prefs.getInt("filter_order", 0);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Global.logBreadcrumb(124);
        // The spinner position is used directly as the order value.
        order = pos;
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    public void houseClicked(View view) {

        Global.logBreadcrumb(125);

        // Each pack handler flips its flag, showing the icon when the pack becomes excluded and
        // hiding it when included; nothing is saved until getTracks.
        if (houseFilter) {
            houseFilter = false;
            houseIcon.setVisibility(View.VISIBLE);
        } else {
            houseFilter = true;
            houseIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void cityClicked(View view) {

        Global.logBreadcrumb(126);

        if (cityFilter) {
            cityFilter = false;
            cityIcon.setVisibility(View.VISIBLE);
        } else {
            cityFilter = true;
            cityIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void forestClicked(View view) {

        Global.logBreadcrumb(127);

        if (forestFilter) {
            forestFilter = false;
            forestIcon.setVisibility(View.VISIBLE);
        } else {
            forestFilter = true;
            forestIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void meditationClicked(View view) {

        Global.logBreadcrumb(128);

        if (meditationFilter) {
            meditationFilter = false;
            meditationIcon.setVisibility(View.VISIBLE);
        } else {
            meditationFilter = true;
            meditationIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void beachClicked(View view) {

        Global.logBreadcrumb(129);

        if (beachFilter) {
            beachFilter = false;
            beachIcon.setVisibility(View.VISIBLE);
        } else {
            beachFilter = true;
            beachIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void countryClicked(View view) {

        Global.logBreadcrumb(247);

        if (countryFilter) {
            countryFilter = false;
            countryIcon.setVisibility(View.VISIBLE);
        } else {
            countryFilter = true;
            countryIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void instrumentalClicked(View view) {

        Global.logBreadcrumb(248);

        if (instrumentalFilter) {
            instrumentalFilter = false;
            instrumentalIcon.setVisibility(View.VISIBLE);
        } else {
            instrumentalFilter = true;
            instrumentalIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void help(View view) {
        Global.logBreadcrumb(130);

        // Opens the icon help screen, then logs the press as a Flurry event.
        Intent intent = new Intent(FilterSetup.this, IconHelp.class);
        startActivity(intent);

        //  Report it to Flurry
        Map<String, String> flurryData = new HashMap<>();
        flurryData.put("Activity", "FilterSetup");
        FlurryAgent.logEvent("Help pressed", flurryData);
    }
}
