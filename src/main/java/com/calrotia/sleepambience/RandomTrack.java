/*
 * Lets the user narrow down and then play a random track from the online "trackentity" table.
 * onCreate loads the category flags and the minimum-downloads field from default shared
 * preferences. The click handlers toggle the flags, and resetFilters restores them; a flag set to
 * false excludes tracks using that category and shows its icon. pickRandomTrack counts the
 * matching rows, skips to a random one and converts it with toTrack. playTrack hands that track to
 * Global and PlayingDialog and closes this activity, and onStop cancels the task that getTrack
 * started.
 */
package com.calrotia.sleepambience;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrotia.sleepambience.market.IconHelp;
import com.calrotia.sleepambience.market.MarketTrack;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Random;

/**
 * Control panel activity to pick a random track from the market database and play it
 *
 */
public class RandomTrack extends AnalyticsFragmentActivity {

    private Global globalState;
    private RandomTrackTask trackLoadTask;
    /**
     * Holds the minimum download count as text; hasActiveFilter parses it, while pickRandomTrack
     * reads the stored preference instead.
     */
    EditText minDownloadsInput;
    SharedPreferences preferences;
    /**
     * One flag per category, true when the category is allowed; each defaults to true, and its
     * icon is visible exactly when the flag is false.
     */
    boolean houseFilter, cityFilter, forestFilter, meditationFilter, beachFilter, countryFilter, instrumentalFilter;
    private ImageView houseIcon, cityIcon, forestIcon, meditationIcon, beachIcon, countryIcon, instrumentalIcon;
    AlertDialogBuilder premiumDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        globalState = (Global) getApplicationContext();
        Global.logBreadcrumb(188);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Keeps the activity open when the user touches outside its window.
        setFinishOnTouchOutside(false);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_track);
        minDownloadsInput = (EditText) findViewById(R.id.etMinDownloads);
        houseIcon = (ImageView) findViewById(R.id.xHouse);
        cityIcon = (ImageView) findViewById(R.id.xCity);
        forestIcon = (ImageView) findViewById(R.id.xForest);
        meditationIcon = (ImageView) findViewById(R.id.xMeditation);
        beachIcon = (ImageView) findViewById(R.id.xBeach);
        countryIcon = (ImageView) findViewById(R.id.xCountry);
        instrumentalIcon = (ImageView) findViewById(R.id.xInstrumental);
        // Runs after every findViewById because it changes icon visibility and writes into the
        // text field.
        loadFilters();
        getWindow().setBackgroundDrawable(globalState.createBackgroundDrawable(this, false, true));
    }

    /**
     * Restores each category flag from its "_random" preference key, defaulting to true, and shows
     * the icon only for categories turned off; the field gets the stored minimum as text, so it
     * reads "0" when nothing was stored.
     */
    private void loadFilters() {
        // Load filters from settings and assign flags
        houseFilter = preferences.getBoolean("filter_house_random", true);
        if (!houseFilter) houseIcon.setVisibility(View.VISIBLE);
        cityFilter = preferences.getBoolean("filter_city_random", true);
        if (!cityFilter) cityIcon.setVisibility(View.VISIBLE);
        forestFilter = preferences.getBoolean("filter_forest_random", true);
        if (!forestFilter) forestIcon.setVisibility(View.VISIBLE);
        meditationFilter = preferences.getBoolean("filter_meditation_random", true);
        if (!meditationFilter) meditationIcon.setVisibility(View.VISIBLE);
        beachFilter = preferences.getBoolean("filter_beach_random", true);
        if (!beachFilter) beachIcon.setVisibility(View.VISIBLE);
        countryFilter = preferences.getBoolean("filter_country_random", true);
        if (!countryFilter) countryIcon.setVisibility(View.VISIBLE);
        instrumentalFilter = preferences.getBoolean("filter_instrumental_random", true);
        if (!instrumentalFilter) instrumentalIcon.setVisibility(View.VISIBLE);
        minDownloadsInput.setText(preferences.getInt("filter_min_downloads_random", 0) + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.refreshSoundData(this);
    }

    @Override
    public void onStop() {
        Global.logBreadcrumb(189);
        // Cancels the task from the latest getTrack call, passing true so it may be interrupted;
        // tasks from earlier calls are no longer referenced here.
        if (trackLoadTask!= null && !trackLoadTask.isCancelled()) trackLoadTask.cancel(true);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Each call creates and runs a new task and replaces the field, so onStop cancels only the
     * newest one.
     */
    public void getTrack(View view) {
        Global.logBreadcrumb(173);
        trackLoadTask = new RandomTrackTask(RandomTrack.this);
        trackLoadTask.execute();
    }

    final boolean hasActiveFilter() {
        // Method for checking whether any filter is set
        String check = minDownloadsInput.getText().toString().trim();
        // An empty field counts as an active filter, and so does text that is not an int, such as
        // a number with more digits than an int holds.
        if (check.length() < 1) return true;
        int checkInt;
        try {
            checkInt = Integer.parseInt(check);
        } catch (NumberFormatException e) {
            return true;
        }
        // Any category turned off makes the filter active, even when the number is 0.
        if (!houseFilter || !cityFilter || !forestFilter || !meditationFilter || !beachFilter || !countryFilter || !instrumentalFilter) return true;
        // With all flags true, "0" gives false, while "25" gives true and "-1" also gives true,
        // because only exactly zero is inactive.
        return checkInt != 0;
    }

    /**
     * Writes the same defaults that loadFilters falls back to, so a later loadFilters shows this
     * state; commit writes synchronously before the fields and views are updated.
     */
    final void resetFilters() {
        Global.logBreadcrumb(192);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("filter_house_random", true);
        editor.putBoolean("filter_city_random", true);
        editor.putBoolean("filter_forest_random", true);
        editor.putBoolean("filter_meditation_random", true);
        editor.putBoolean("filter_beach_random", true);
        editor.putBoolean("filter_country_random", true);
        editor.putBoolean("filter_instrumental_random", true);
        editor.putInt("filter_min_downloads_random", 0);
        editor.commit();
        houseFilter = cityFilter = forestFilter = meditationFilter = beachFilter = countryFilter = instrumentalFilter = true;
        houseIcon.setVisibility(View.INVISIBLE);
        cityIcon.setVisibility(View.INVISIBLE);
        forestIcon.setVisibility(View.INVISIBLE);
        meditationIcon.setVisibility(View.INVISIBLE);
        beachIcon.setVisibility(View.INVISIBLE);
        countryIcon.setVisibility(View.INVISIBLE);
        instrumentalIcon.setVisibility(View.INVISIBLE);
        minDownloadsInput.setText("0");
    }

    /**
     * Returns a random matching track, or null. It makes two blocking server calls, count and then
     * find, and posts every toast to the main looper so it shows on the UI thread whichever thread
     * runs this.
     */
    public MarketTrack pickRandomTrack() {
        // Method for selecting a random track from the market database
        Global.logBreadcrumb(193);
        MarketTrack nextTrack = null;
        // When Global.isSupported() is false, no query is made, the limit message is shown and
        // null is returned.
        if (Global.isSupported()) {
            // Create a new parse query on the track table
            ParseQuery<ParseObject> query = ParseQuery.getQuery("trackentity");
            // The filters come from stored preferences, not from the flag fields or the text
            // field. A track needs at least the stored minimum downloads, and each category turned
            // off adds a "uses<category> == false" constraint. All constraints must hold together,
            // so with beach and city off only tracks using neither are counted.
            query.whereGreaterThanOrEqualTo("numberdownloads", preferences.getInt("filter_min_downloads_random", 0));
            if (!preferences.getBoolean("filter_beach_random", true)) query.whereEqualTo("usesbeach", false);
            if (!preferences.getBoolean("filter_city_random", true)) query.whereEqualTo("usescity", false);
            if (!preferences.getBoolean("filter_forest_random", true)) query.whereEqualTo("usesforest", false);
            if (!preferences.getBoolean("filter_house_random", true)) query.whereEqualTo("useshouse", false);
            if (!preferences.getBoolean("filter_meditation_random", true)) query.whereEqualTo("usesmeditation", false);
            if (!preferences.getBoolean("filter_country_random", true)) query.whereEqualTo("usescountry", false);
            if (!preferences.getBoolean("filter_instrumental_random", true)) query.whereEqualTo("usesinstrumental", false);
            int trackCount;
            try {
                // The count comes first so that the random offset stays within the matching rows.
                trackCount = query.count();
                /** See if there are any tracks returned */
                if (trackCount > 0) {
                    // Show a toast telling the user how many tracks were matched
                    final String message = getResources().getString(R.string.selecting_from) + " " + trackCount
                            + " " + getResources().getString(R.string.matching_tracks);
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            });
                    // Select a single track from those retrieved
                    Random rand = new Random();
                    // Yields 0 to trackCount-1: for trackCount 5, nextInt gives 0–4, adding 1
                    // gives 1–5, and the decrement brings it back to 0–4.
                    int index = rand.nextInt(trackCount) + 1;
                    index--;
                    // Load parse object from query using index
                    query.setLimit(1);
                    // Skipping index rows with a limit of 1 fetches only the chosen row; for index
                    // 3 that is the fourth match.
                    query.setSkip(index);
                    List<ParseObject> results = query.find();
                    // The result can be empty if matching rows dropped between count and find so
                    // that the offset passes the end; then the no-tracks message is shown and null
                    // is returned.
                    if (results != null && !results.isEmpty()) nextTrack = toTrack(results.get(0));
                    else {
                        // Display an info message if the selected track could not be loaded
                        Global.logBreadcrumb(194);
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.no_tracks, Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
                else {
                    // Display an info message if no tracks were found
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.no_tracks, Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
            catch (ParseException e) {
                // The error is printed and shown, and null is returned.
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.track_market_error, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
        else {
            // Exceeded the database operations limit
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.database_operation_limit_reached, Toast.LENGTH_LONG).show();
                        }
                    });
        }
        // Return the single track or null if none were found
        return nextTrack;
    }

    /**
     * Marks the sound service active and stores the track in Global before starting PlayingDialog
     * with the isRandomTrack extra set to true; finish then removes this panel from the back
     * stack.
     */
    public void playTrack(MarketTrack nextTrack) {
        Global.logBreadcrumb(201);
        globalState.setSoundServiceActive(true);
        globalState.setRandomMarketTrack(nextTrack);
        Intent playingIntent = new Intent(this, PlayingDialog.class);
        playingIntent.putExtra("isRandomTrack", true);
        startActivity(playingIntent);
        finish();
    }

    /**
     * Copies the row's columns into a MarketTrack in constructor order: name, two detail strings,
     * user name, description and download count, then seven category booleans ordered beach, city,
     * forest, house, meditation, country, instrumental.
     */
    private MarketTrack toTrack(ParseObject randomObject) {
        return new MarketTrack(randomObject.getString("trackname"),
                randomObject.getString("contdetails"),
                randomObject.getString("interdetails"),
                randomObject.getString("username"),
                randomObject.getString("description"),
                randomObject.getInt("numberdownloads"),
                randomObject.getBoolean("usesbeach"),
                randomObject.getBoolean("usescity"),
                randomObject.getBoolean("usesforest"),
                randomObject.getBoolean("useshouse"),
                randomObject.getBoolean("usesmeditation"),
                randomObject.getBoolean("usescountry"),
                randomObject.getBoolean("usesinstrumental"));
    }

    /**
     * Flips the house flag and keeps its icon visible exactly when the flag is false; only the
     * field changes here, not the stored preference.
     */
    public void houseClicked(View view) {
        Global.logBreadcrumb(204);
        if (houseFilter) {
            houseFilter = false;
            houseIcon.setVisibility(View.VISIBLE);
        }
        else {
            houseFilter = true;
            houseIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same toggle as houseClicked, for the city flag and icon.
     */
    public void cityClicked(View view) {
        Global.logBreadcrumb(218);
        if (cityFilter) {
            cityFilter = false;
            cityIcon.setVisibility(View.VISIBLE);
        }
        else {
            cityFilter = true;
            cityIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void forestClicked(View view) {
        Global.logBreadcrumb(219);
        if (forestFilter) {
            forestFilter = false;
            forestIcon.setVisibility(View.VISIBLE);
        }
        else {
            forestFilter = true;
            forestIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void meditationClicked(View view) {
        Global.logBreadcrumb(226);
        if (meditationFilter) {
            meditationFilter = false;
            meditationIcon.setVisibility(View.VISIBLE);
        }
        else {
            meditationFilter = true;
            meditationIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same toggle as houseClicked, for the beach flag and icon.
     */
    public void beachClicked(View view) {
        Global.logBreadcrumb(227);
        if (beachFilter) {
            beachFilter = false;
            beachIcon.setVisibility(View.VISIBLE);
        }
        else {
            beachFilter = true;
            beachIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void countryClicked(View view) {
        Global.logBreadcrumb(263);
        if (countryFilter) {
            countryFilter = false;
            countryIcon.setVisibility(View.VISIBLE);
        }
        else {
            countryFilter = true;
            countryIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The last of the seven toggles, the same pattern as houseClicked for the instrumental
     * category.
     */
    public void instrumentalClicked(View view) {
        Global.logBreadcrumb(264);
        if (instrumentalFilter) {
            instrumentalFilter = false;
            instrumentalIcon.setVisibility(View.VISIBLE);
        }
        else {
            instrumentalFilter = true;
            instrumentalIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void help(View view) {
        Global.logBreadcrumb(265);
        startActivity(new Intent(RandomTrack.this, IconHelp.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Method for handling premium upgrade flow result
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK with request code 8771 turns on Global.ambienceEnabled and shows the
            // activation toast; any other result or code is ignored.
            switch (requestCode) {
                case 8771:
                    Global.logBreadcrumb(266);
                    Global.ambienceEnabled = true;
                    Toast.makeText(getApplicationContext(), R.string.premium_upgrade_activated, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
