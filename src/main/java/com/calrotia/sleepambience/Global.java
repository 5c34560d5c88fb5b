/*
 * Application that, on start, sets up crash reporting, Flurry and Parse and stores the default
 * SharedPreferences in a static field. It then acts as the app-wide store, and its instance
 * getters and setters all wrap static fields. Its helpers split stored track strings (two
 * comma-separated fields per continuous sound, four per intermittent, name first) and match the
 * names against per-category string resources and the recorded sounds in SoundDatabase. It also
 * starts and stops the two sound services, formats alarm and duration text and builds gradient
 * backgrounds. setTemporaryGradient sets backgroundOverride and schedules BackgroundResetTask,
 * which clears it.
 */
package com.calrotia.sleepambience;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.market.MarketTrack;
import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.parse.ParseAnalytics;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.text.WordUtils;

public class Global extends Application {

    /**
     * Assigned in onCreate; being static, other classes can read it once the application has
     * started.
     */
    public static String appKey;

    static boolean backgroundOverride = false; //flag for temporary background change
    private static int gradientStartCache; //temporary storage for starting gradient color
    private static int gradientEndCache; //temporary storage for ending gradient color
    public static int restoreDelayMillis = 5000; //delay before restoring background
    /**
     * Holds the Timer from the latest setTemporaryGradient call, so the next call can cancel a
     * reset that has not run yet.
     */
    private Timer restoreTimer;

    /**
     * Assigned in onCreate; formatWakeAlarm, getWakeAlarmMillis and createBackgroundDrawable read
     * it, so they need onCreate to have run first.
     */
    static SharedPreferences prefs;
    public static int selectedTrackIndex, fadeStepMillis = 0;
    static String uploadTrackName;
    private static String currentTrackName;
    static String[] uploadTrack;
    static int editedViewId;
    static long sleepTimerRemaining, sleepTimerEnd;
    private static int soundMode;
    public static boolean ambienceEnabled = false;

    /**
     * stopPlayback reads soundServiceActive and tempServiceActive to decide which services to
     * stop, so they must be set true whenever those services are started.
     */
    static boolean soundServiceActive = false, editingSound = false, sleepTimerActive = false,
            notificationsEnabled = false, widgetEnabled = false, alarmMissed = false,
            tempServiceActive = false, editPending = false, uploadTrackChosen = false,
            filtersChanged = false;
    /**
     * The sound being edited, handed to ContDialog (name, volume) or InterDialog (name, volume,
     * minimum and maximum gap). Any other index throws ArrayIndexOutOfBoundsException.
     */
    static String[] editedContSound = new String[2];
    static String[] editedInterSound = new String[4];
    static TrackViewMain trackView;
    static MarketTrack randomMarketTrack;

    /**
     * Capacity 570 is the trim threshold of 550 plus room for one more entry, as the comment in
     * logBreadcrumb works out, so appends rarely reallocate.
     */
    private final static StringBuilder breadcrumbs = new StringBuilder(570);

    @Override
    public void onCreate() {

        // Crashlytics starts before the first breadcrumb because logBreadcrumb pushes the whole
        // trail to Crashlytics on every call.
        Crashlytics.start(this);
        logBreadcrumb(6);
        appKey = "YOUR_APP_KEY";
        // Flurry is set to use HTTPS and to capture uncaught exceptions before any event is
        // logged.
        FlurryAgent.setUseHttps(true);
        FlurryAgent.setCaptureUncaughtExceptions(true);

        // Initialize the Parse SDK.
        Parse.initialize(new Parse.Configuration.Builder(this).applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY").server(getString(R.string.parse_server_url)).build());
        ParseAnalytics.trackAppOpened(null);

        // Assigned before super.onCreate; every static helper below that reads preferences shares
        // this one instance.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate();
    }

    /**
     * Appends an entry of the form "position-millis," and publishes the whole trail under the
     * BREADCRUMBS key. Once the text passes 550 characters the oldest entry, up to and including
     * its comma, is dropped; only one entry goes per call.
     */
    public static void logBreadcrumb(int position) {

        long crumbTimeStamp = Calendar.getInstance().getTimeInMillis();
        breadcrumbs.append(position).append("-").append(crumbTimeStamp).append(",");
        //i.e. 550 + next max entry length = 570
        //NB. use a delimiter like comma here, otherwise you are only able to record first & last entries, not in-between ones (when slice becomes discontinuous)
        if (breadcrumbs.length()>550) {
            //Delete up to first comma
            breadcrumbs.delete(0, breadcrumbs.indexOf(",") + 1);
        }
        // The full string is sent again on every call, replacing the previous value for this key.
        Crashlytics.setString("BREADCRUMBS", breadcrumbs.toString());
    }

    /**
     * Creates a new BillingManager on each call and starts its setup with the given context;
     * Global keeps no reference to it.
     */
    public static void refreshSoundData(Context c) {
        BillingManager billingManager = new BillingManager();
        billingManager.startSetup(c);
    }

    public int getSchemaVersion(){
        return 1;
    }

    /**
     * This and the accessors below read and write static fields, so every reference to Global sees
     * the same values.
     */
    public boolean isSoundServiceActive() {
        return soundServiceActive;
    }

    public void setSoundServiceActive(boolean value) {
        soundServiceActive = value;
    }

    public void setTempServiceActive(boolean value) {
        tempServiceActive = value;
    }

    public TrackViewMain getTrackView() {
        return trackView;
    }

    public void setTrackView(TrackViewMain trackViewMain) {
        trackView = trackViewMain;
    }

    public MarketTrack getRandomMarketTrack() {
        return randomMarketTrack;
    }

    public void setRandomMarketTrack(MarketTrack marketTrack) {
        randomMarketTrack = marketTrack;
    }

    public static boolean isSupported() {
        return true;
    }

    public boolean isEditingSound() {
        return editingSound;
    }
    public void setEditingSound(boolean value) {
        editingSound= value;
    }

    public int getEditedViewId() {
        return editedViewId;
    }
    public void setEditedViewId(int value) {
        editedViewId = value;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean value) {
        notificationsEnabled = value;
    }

    public boolean isSleepTimerActive() {
        return sleepTimerActive;
    }

    public void setSleepTimerActive(boolean value) {
        sleepTimerActive = value;
    }

    public long getSleepTimerRemaining() {
        return sleepTimerRemaining;
    }

    public void setSleepTimerRemaining(long value) {
        sleepTimerRemaining = value;
    }

    public long getSleepTimerEnd() {
        return sleepTimerEnd;
    }

    public void setSleepTimerEnd(long value) {
        sleepTimerEnd = value;
    }

    public void setWidgetEnabled(boolean value) {
        widgetEnabled = value;
    }

    public boolean isAlarmMissed() {
        return alarmMissed;
    }

    public void setAlarmMissed(boolean value) {
        alarmMissed = value;
    }

    public String getEditedContSound(int index) {
        return editedContSound[index];
    }

    public void setEditedContSound(String value, int index) {
        editedContSound[index] = value;
    }

    public String getEditedInterSound(int index) {
        return editedInterSound[index];
    }

    public void setEditedInterSound(String value, int index) {
        editedInterSound[index] = value;
    }

    public int getSelectedTrackIndex() {
        return selectedTrackIndex;
    }

    public void setSelectedTrackIndex(int value) {
        selectedTrackIndex = value;
    }

    public boolean isEditPending() {
        return editPending;
    }

    public void setEditPending(boolean value) {
        editPending = value;
    }

    public String[] getUploadTrack() {
        return uploadTrack;
    }

    public void setUploadTrack(String[] value) {
        uploadTrack = value;
    }

    public String getCurrentTrackName() {
        return currentTrackName;
    }

    public void setCurrentTrackName(String value) {
        currentTrackName = value;
    }

    public String getUploadTrackName() {
        return uploadTrackName;
    }

    public void setUploadTrackName(String value) {
        uploadTrackName = value;
    }

    public boolean isUploadTrackChosen() {
        return uploadTrackChosen;
    }

    public void setUploadTrackChosen(boolean value) {
        uploadTrackChosen = value;
    }

    /**
     * A null target returns false before the matcher runs; otherwise the whole sequence must match
     * Android's EMAIL_ADDRESS pattern, not just a part of it.
     */
    public boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Reports which categories the names in a stored continuous list (two fields per sound) and
     * intermittent list (four fields per sound) touch. The result is ordered beach, city, forest,
     * house, meditation, country, instrumental, custom. A name sets every category whose resource
     * array contains it, so one name can set several flags; custom means it is a recorded sound.
     */
    public static boolean[] checkSoundCategories(Context c, String playCont, String playInter) {

        int index;
        // Names sit at every second field: "a,1,b,2" splits into 4 parts and gives [a, b]. An
        // empty playCont splits to one empty string, so the array has length 1/2 = 0 and the copy
        // loop is skipped.
        String[] tempContinuousList = playCont.split(",");

        int contLength = tempContinuousList.length;
        String[] continuousList = new String[contLength / 2];

        index = 0;
        //Ensure we have at least one item here
        if (!tempContinuousList[0].isEmpty()) {
            for (int i = 0; i < contLength; i += 2) {
                continuousList[index] = tempContinuousList[i];
                index++;
            }
        }

        // Same extraction with stride 4: "a,1,2,3" gives [a]; an empty playInter gives a
        // zero-length array.
        String[] tempIntermittentList = playInter.split(",");

        int interLength = tempIntermittentList.length;
        String[] intermittentList = new String[interLength / 4];

        index = 0;
        //Ensure we have at least one item here
        if (!tempIntermittentList[0].isEmpty()) {
            for (int i = 0; i < interLength; i += 4) {
                intermittentList[index] = tempIntermittentList[i];
                index++;
            }
        }

        // Fourteen resource arrays are read on every call, one continuous and one intermittent per
        // built-in category.
        String[] beachCont = c.getResources().getStringArray(R.array.beachContSoundNames);
        String[] beachInter = c.getResources().getStringArray(R.array.beachInterSoundNames);
        String[] cityCont = c.getResources().getStringArray(R.array.cityContSoundNames);
        String[] cityInter = c.getResources().getStringArray(R.array.cityInterSoundNames);
        String[] forestCont = c.getResources().getStringArray(R.array.forestContSoundNames);
        String[] forestInter = c.getResources().getStringArray(R.array.forestInterSoundNames);
        String[] houseCont = c.getResources().getStringArray(R.array.houseContSoundNames);
        String[] houseInter = c.getResources().getStringArray(R.array.houseInterSoundNames);
        String[] meditationCont = c.getResources().getStringArray(R.array.meditationContSoundNames);
        String[] meditationInter = c.getResources().getStringArray(R.array.meditationInterSoundNames);
        String[] countryCont = c.getResources().getStringArray(R.array.countryContSoundNames);
        String[] countryInter = c.getResources().getStringArray(R.array.countryInterSoundNames);
        String[] instrumentalCont = c.getResources().getStringArray(R.array.instrumentalContSoundNames);
        String[] instrumentalInter = c.getResources().getStringArray(R.array.instrumentalInterSoundNames);

        boolean isBeach = false, isCity = false, isForest = false, isHouse = false, isMeditation = false, isCountry = false, isInstrumental = false, isCustom = false;

        // Continuous names are tested only against the *Cont arrays. Each inner break stops
        // scanning one array after its first hit, while the outer loop still tests every name
        // against every category.
        if (continuousList.length>0) {
            for(int i=0;i<continuousList.length;i++) {
                for(int j=0;j<beachCont.length;j++) {
                    if(continuousList[i].equals(beachCont[j])) {
                        isBeach = true;
                        break;
                    }
                }
                for(int j=0;j<cityCont.length;j++) {
                    if(continuousList[i].equals(cityCont[j])) {
                        isCity = true;
                        break;
                    }
                }
                for(int j=0;j<forestCont.length;j++) {
                    if(continuousList[i].equals(forestCont[j])) {
                        isForest = true;
                        break;
                    }
                }
                for(int j=0;j<houseCont.length;j++) {
                    if(continuousList[i].equals(houseCont[j])) {
                        isHouse = true;
                        break;
                    }
                }
                for(int j=0;j<meditationCont.length;j++) {
                    if(continuousList[i].equals(meditationCont[j])) {
                        isMeditation = true;
                        break;
                    }
                }
                for(int j=0;j<countryCont.length;j++) {
                    if(continuousList[i].equals(countryCont[j])) {
                        isCountry = true;
                        break;
                    }
                }
                for(int j=0;j<instrumentalCont.length;j++) {
                    if(continuousList[i].equals(instrumentalCont[j])) {
                        isInstrumental = true;
                        break;
                    }
                }
            }
            // isContinuousSound loads and sorts the whole recorded continuous list on each call,
            // so this loop makes one such load per name until a match is found.
            for(String x: continuousList) { //check for any custom sounds
                if(isContinuousSound(c,x)) {
                    isCustom = true;
                    break;
                }
            }
        }

        // Intermittent names are matched the same way against the *Inter arrays, adding to the
        // flags already set by the continuous pass.
        if (intermittentList.length>0) {
            for(int i=0;i<intermittentList.length;i++) {
                for(int j=0;j<beachInter.length;j++) {
                    if(intermittentList[i].equals(beachInter[j])) {
                        isBeach = true;
                        break;
                    }
                }
                for(int j=0;j<cityInter.length;j++) {
                    if(intermittentList[i].equals(cityInter[j])) {
                        isCity = true;
                        break;
                    }
                }
                for(int j=0;j<forestInter.length;j++) {
                    if(intermittentList[i].equals(forestInter[j])) {
                        isForest = true;
                        break;
                    }
                }
                for(int j=0;j<houseInter.length;j++) {
                    if(intermittentList[i].equals(houseInter[j])) {
                        isHouse = true;
                        break;
                    }
                }
                for(int j=0;j<meditationInter.length;j++) {
                    if(intermittentList[i].equals(meditationInter[j])) {
                        isMeditation = true;
                        break;
                    }
                }
                for(int j=0;j<countryInter.length;j++) {
                    if(intermittentList[i].equals(countryInter[j])) {
                        isCountry = true;
                        break;
                    }
                }
                for(int j=0;j<instrumentalInter.length;j++) {
                    if(intermittentList[i].equals(instrumentalInter[j])) {
                        isInstrumental = true;
                        break;
                    }
                }
            }
            // Once the continuous pass has set isCustom, the inner test is skipped and no
            // intermittent lookups run; otherwise the break ends the loop at the first recorded
            // match.
            for(String x: intermittentList) { //check for any custom sounds
                if (!isCustom) {
                    if(isIntermittentSound(c,x)) {
                        isCustom = true;
                        break;
                    }
                }
            }

        }

        // Positions 1 and 2 are city then forest here, while getSoundCategoryIndex returns 1 for
        // forest and 2 for city.
        return new boolean[]{isBeach, isCity, isForest, isHouse, isMeditation, isCountry, isInstrumental, isCustom};
    }

    /**
     * Returns 0 beach, 1 forest, 2 city, 3 house, 4 meditation, 5 country, 6 instrumental, or 7
     * when no array of the given type holds the name. soundType 0 checks continuous arrays and 1
     * intermittent; any other value returns 7 without reading resources. Recorded sounds are not
     * looked up here, so they also give 7.
     */
    public int getSoundCategoryIndex(Context c, String sound, int soundType) {
        int category = 7; //custom or unrecognised sound
        String[] beachCont,beachInter,cityCont,cityInter,forestCont,forestInter,houseCont,houseInter,meditationCont,meditationInter,countryCont,countryInter,instrumentalCont,instrumentalInter;

        switch (soundType) {
            case 0: //continuous sounds
                beachCont = c.getResources().getStringArray(R.array.beachContSoundNames);
                cityCont = c.getResources().getStringArray(R.array.cityContSoundNames);
                forestCont = c.getResources().getStringArray(R.array.forestContSoundNames);
                houseCont = c.getResources().getStringArray(R.array.houseContSoundNames);
                meditationCont = c.getResources().getStringArray(R.array.meditationContSoundNames);
                countryCont = c.getResources().getStringArray(R.array.countryContSoundNames);
                instrumentalCont = c.getResources().getStringArray(R.array.instrumentalContSoundNames);

                // Loops run in the order city, forest, house, meditation, beach, country,
                // instrumental, and each hit overwrites category, so a name in several arrays gets
                // the last match: one in both beach and country returns 5.
                for(int j=0;j<cityCont.length;j++) {
                    if(sound.equals(cityCont[j])) {
                        category = 2;
                        break;
                    }
                }
                for(int j=0;j<forestCont.length;j++) {
                    if(sound.equals(forestCont[j])) {
                        category = 1;
                        break;
                    }
                }
                for(int j=0;j<houseCont.length;j++) {
                    if(sound.equals(houseCont[j])) {
                        category = 3;
                        break;
                    }
                }
                for(int j=0;j<meditationCont.length;j++) {
                    if(sound.equals(meditationCont[j])) {
                        category = 4;
                        break;
                    }
                }
                for(int j=0;j<beachCont.length;j++) {
                    if(sound.equals(beachCont[j])) {
                        category = 0;
                        break;
                    }
                }
                for(int j=0;j<countryCont.length;j++) {
                    if(sound.equals(countryCont[j])) {
                        category = 5;
                        break;
                    }
                }
                for(int j=0;j<instrumentalCont.length;j++) {
                    if(sound.equals(instrumentalCont[j])) {
                        category = 6;
                        break;
                    }
                }
                break;
            case 1: //intermittent sounds
                beachInter = c.getResources().getStringArray(R.array.beachInterSoundNames);
                cityInter = c.getResources().getStringArray(R.array.cityInterSoundNames);
                forestInter = c.getResources().getStringArray(R.array.forestInterSoundNames);
                houseInter = c.getResources().getStringArray(R.array.houseInterSoundNames);
                meditationInter = c.getResources().getStringArray(R.array.meditationInterSoundNames);
                countryInter = c.getResources().getStringArray(R.array.countryInterSoundNames);
                instrumentalInter = c.getResources().getStringArray(R.array.instrumentalInterSoundNames);

                // Same order and last-match rule as the continuous case, over the intermittent
                // arrays.
                for(int j=0;j<cityInter.length;j++) {
                    if(sound.equals(cityInter[j])) {
                        category = 2;
                        break;
                    }
                }
                for(int j=0;j<forestInter.length;j++) {
                    if(sound.equals(forestInter[j])) {
                        category = 1;
                        break;
                    }
                }
                for(int j=0;j<houseInter.length;j++) {
                    if(sound.equals(houseInter[j])) {
                        category = 3;
                        break;
                    }
                }
                for(int j=0;j<meditationInter.length;j++) {
                    if(sound.equals(meditationInter[j])) {
                        category = 4;
                        break;
                    }
                }
                for(int j=0;j<beachInter.length;j++) {
                    if(sound.equals(beachInter[j])) {
                        category = 0;
                        break;
                    }
                }
                for(int j=0;j<countryInter.length;j++) {
                    if(sound.equals(countryInter[j])) {
                        category = 5;
                        break;
                    }
                }
                for(int j=0;j<instrumentalInter.length;j++) {
                    if(sound.equals(instrumentalInter[j])) {
                        category = 6;
                        break;
                    }
                }
                break;
        }

        return category;
    }

    // returns whether a network connection is currently available
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public boolean isFiltersChanged() {
        return filtersChanged;
    }

    public void setFiltersChanged(boolean value) {
        filtersChanged = value;
    }

    public void stopPlayback() {
        // Each flag guards only its own stopService call, so a service whose flag is false is not
        // asked to stop.
        if(soundServiceActive)
            stopService(new Intent(this, SoundService.class));
        if(tempServiceActive)
            stopService(new Intent(this, SoundServiceTemp.class));
    }

    public void playSounds(String[] sounds) {
        // Stopping both services first leaves only the newly started one playing; the sound array
        // travels as the "track" extra.
        stopPlayback();
        Intent i = new Intent(Global.this, SoundService.class);
        i.putExtra("track", sounds);
        startService(i);
    }

    /**
     * Same as playSounds but starts SoundServiceTemp; SoundService is still stopped first if its
     * flag is set.
     */
    public void playTempSounds(String[] sounds) {
        stopPlayback();
        Intent i = new Intent(Global.this, SoundServiceTemp.class);
        i.putExtra("track", sounds);
        startService(i);
    }

    /**
     * Turns the stored 24-hour wakeAlarmHour and wakeAlarmMinute (both default 0) into 12-hour
     * text: 0:05 becomes "12:05 am", 12:30 "12:30 pm" and 18:07 "6:07 pm".
     */
    public String formatWakeAlarm(){

        int thisHour = prefs.getInt("wakeAlarmHour",0);
        int thisMinute = prefs.getInt("wakeAlarmMinute",0);
        String minuteString = Integer.toString(thisMinute);
        String period = "am";

        // Pads a single-digit minute: 7 becomes "07".
        if (minuteString.length()<2)
            minuteString = "0" + minuteString;
        if (thisHour==12)
            period = "pm";
        if (thisHour==0)
            thisHour = 12; //display as 12:00am
        if (thisHour > 12) {
            period = "pm";
            thisHour = thisHour - 12; //display as 12:00pm-11:59pm
        }
        return Integer.toString(thisHour) + ":" + minuteString + " " + period;
    }

    /**
     * Splits a minute count into whole hours and the leftover minutes plus one, printing "m" under
     * an hour and "h:mm" otherwise. Traces: 5 gives 0 h 6 m, so "6"; 59 gives 0 h 60 m, rolled
     * over to "1:00"; 125 gives 2 h 6 m, so "2:06".
     */
    public String formatMinutes(int duration){
        // duration/60 is integer division, so Math.floor only receives an already truncated whole
        // number.
        int nextHour = (int) Math.floor(duration/60);
        // Adding one lets a remainder of 59 reach 60, which the check below turns into the next
        // whole hour.
        int nextHourMinutes = duration-(nextHour * 60) + 1;
        String formatDuration;

        //If are exactly at first minute of new hour, display as such
        if (nextHourMinutes==60) {
            nextHour += 1;
            nextHourMinutes = 0;
        }
        if (nextHour==0) {
            formatDuration = ""+nextHourMinutes;
        }
        else if (nextHourMinutes < 10) {
            formatDuration = nextHour+":0"+nextHourMinutes;
        }
        else {
            formatDuration = nextHour+":"+nextHourMinutes;
        }
        return formatDuration;
    }

    public int getSoundMode() {
        return soundMode;
    }
    public void setSoundMode(int value) {
        soundMode = value;
    }

    /**
     * Uses the system display density rather than a context's, and truncates: 3 dp at density 1.5
     * gives 4.5, returned as 4.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Looks up the public static int field named "zz_" plus name on DrawableRes by reflection; an
     * unknown name yields 0 through getStaticIntField.
     */
    public int getIdByName(String name) {
        return getStaticIntField("zz_"+name, DrawableRes.class);
    }

    /**
     * input[2] uses the two-field continuous layout and input[3] the four-field intermittent
     * layout described in checkSoundCategories. Recorded sounds give the path of their image file
     * and built-in ones their name with the "zz_" prefix. The result is always shuffled.
     */
    public String[] buildImageList(String[] input) {

        // Only fields 2 and 3 of input are read: the continuous and intermittent lists.
        String[] contArray = input[2].split(",");
        String[] intermittentArray = input[3].split(",");
        int contLength = contArray.length;
        int interLength = intermittentArray.length;

        // An empty list splits to one empty string, giving a zero-length names array and a skipped
        // copy loop.
        String[] continuousSoundNames = new String[contLength/2];
        String[] intermittentSoundNames = new String[interLength/4];

        int index = 0;
        // Ensure we have at least one sound here
        if (!contArray[0].isEmpty()) {
            for (int i = 0; i < contLength; i += 2) {
                continuousSoundNames[index] = contArray[i];
                index++;
            }
        }

        index = 0;
        // Ensure we have at least one sound here
        if (!intermittentArray[0].isEmpty()) {
            for (int i = 0; i < interLength; i += 4) {
                intermittentSoundNames[index] = intermittentArray[i];
                index++;
            }
        }
        // Continuous names come first, then intermittent ones; the order is lost in the final
        // shuffle.
        String[] soundNames = ArrayUtils.addAll(continuousSoundNames,intermittentSoundNames);

        String[] imagePaths = new String[soundNames.length];
        for (int i=0; i<soundNames.length; i++){
            // Each test reloads the matching recorded-sound list, so a built-in name costs two
            // list loads and a recorded one one or two.
            if(isContinuousSound(this,soundNames[i]) || isIntermittentSound(this,soundNames[i])){ //we have a recorded sound
                //get path of the recorded sound's image file
                File imageFile = new File(getCustomImagesDir(this), getSoundImagePath(this,soundNames[i]));
                imagePaths[i] = imageFile.getPath();
            }
            else
                imagePaths[i] = "zz_" + soundNames[i];
        }
        // Shuffles imagePaths in place and returns that same array.
        return shuffleArray(imagePaths);
    }

    /**
     * Fisher-Yates shuffle in place: each position i, from the end down to 1, swaps with a random
     * index from 0 to i, and the argument array itself is returned. A fresh Random is created per
     * call.
     */
    public String[] shuffleArray(String[] array) {
        Random rnd = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String temp = array[index];
            array[index] = array[i];
            array[i] = temp;
        }
        return array;
    }

    /**
     * Reads a public static int field by reflection. A missing or non-public field, or one that
     * cannot be read as an int, prints a stack trace and returns 0, so a result of 0 can mean
     * either failure or a field whose value is 0.
     */
    public static int getStaticIntField(String name, Class<?> clazz) {
        int result = 0;
        try {
            Field field = clazz.getField(name);
            try {
                result = field.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a bottom-left to top-right linear gradient. While backgroundOverride is set it uses
     * the colours cached by setTemporaryGradient, otherwise the saved keyGradientStart and
     * keyGradientEnd preferences, falling back to the default colour resources. isDim darkens it
     * and hasShadow puts the dropshadow drawable beneath it.
     */
    public Drawable createBackgroundDrawable(Context context, boolean isDim, boolean hasShadow) {

        int gradientStart;
        int gradientEnd;

        if(backgroundOverride) {
            gradientStart =  gradientStartCache;
            gradientEnd =  gradientEndCache;
        }
        else {
            gradientStart = prefs.getInt("keyGradientStart", getResources().getColor(R.color.gradient_start_default));
            gradientEnd = prefs.getInt("keyGradientEnd", getResources().getColor(R.color.gradient_end_default));
        }

        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {gradientStart, gradientEnd});
        bgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Applies black at alpha 0x80 with DARKEN mode over the gradient.
        if (isDim)
            bgDrawable.setColorFilter(0x80000000,PorterDuff.Mode.DARKEN);

        Drawable result;

        if (hasShadow){
            // LayerDrawable draws its array in order, so the shadow sits underneath the gradient.
            Drawable[] ls = { getResources().getDrawable(R.drawable.dropshadow), bgDrawable };
            result = new LayerDrawable(ls);
        }
        else
            result = bgDrawable;

        return result;
    }

    /**
     * Same construction as createBackgroundDrawable but with caller-given colours, ignoring both
     * the override cache and the preferences.
     */
    public Drawable createGradientDrawable(Context context, boolean isDim, boolean hasShadow, int colorStart, int colorEnd) {

        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {colorStart, colorEnd});
        bgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        if (isDim)
            bgDrawable.setColorFilter(0x80000000,PorterDuff.Mode.DARKEN);

        Drawable result = bgDrawable;

        if (hasShadow){
            Drawable[] ls = { getResources().getDrawable(R.drawable.dropshadow), result };
            result = new LayerDrawable(ls);
        }

        return result;
    }

    /**
     * Each call cancels the previous call's Timer and starts a new one, whose task clears the
     * override after restoreDelayMillis (5000 ms by default). The reset runs on the timer thread,
     * not the main thread.
     */
    public void setTemporaryGradient(int startColor,int endColor){
        // The flag and caches are set before scheduling, so any background built from now on uses
        // the new colours.
        backgroundOverride = true;
        gradientStartCache = startColor;
        gradientEndCache = endColor;

        // Cancelling the old Timer drops its pending reset, so an earlier call cannot end this
        // newer override early.
        if (restoreTimer != null) restoreTimer.cancel();
        restoreTimer = new Timer();
        // The task gets this Application so its broadcast can go through the application context.
        restoreTimer.schedule(new BackgroundResetTask(this), restoreDelayMillis);
    }

    /**
     * Recorded sound names come back unchanged. Built-in names go through WordUtils.capitalize
     * before underscores become spaces, and capitalize only splits on whitespace, so "ocean_waves"
     * becomes "Ocean waves", not "Ocean Waves".
     */
    public String getDisplayName(String input) {
        String result;
        if (isContinuousSound(this,input) || isIntermittentSound(this, input)){ //we have a recorded sound
            result = input;
        }
        else {
            result = WordUtils.capitalize(input).replace("_", " ");
        }
        return result;
    }

    /**
     * Applies getDisplayName's built-in rule to any name, with no recorded-sound check.
     */
    public String capitalizeName(String input) {
        String result;
        result = WordUtils.capitalize(input).replace("_", " ");
        return result;
    }

    /**
     * Returns the next epoch time in milliseconds matching the saved wakeAlarmHour and
     * wakeAlarmMinute (defaults 6 and 0) in the default time zone, seconds zeroed. If that time
     * has already passed today, say 6:00 asked at 22:00, it moves to the next day. Each call also
     * logs a Flurry event, and prefs must be set by onCreate.
     */
    public static long getWakeAlarmMillis() {

        int hour = prefs.getInt("wakeAlarmHour", 6);
        int minute = prefs.getInt("wakeAlarmMinute", 0);

        Calendar currentDateTime = Calendar.getInstance();
        // Two instances: calendar is moved to today's alarm time while currentDateTime keeps the
        // current time for the comparison.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if(calendar.before(currentDateTime)) //Detect whether setting alarm for next day
            calendar.add(Calendar.DATE,1);

        Map<String, String> triggeredEntry = new HashMap<>();
        triggeredEntry.put("Context", "Global");
        // The third argument true logs this as a timed Flurry event.
        FlurryAgent.logEvent("Wake alarm initiated", triggeredEntry, true);

        return calendar.getTimeInMillis();
    }

    /**
     * Field 1 of each record is the name; the names keep the case-insensitive order from
     * loadContinuousSounds.
     */
    public static String[] getContinuousSoundNames(Context c) {
        List<String[]> dbRecords = loadContinuousSounds(c);
        String[] soundNames = new String[dbRecords.size()];
        for (int i=0;i<dbRecords.size();i++)
            soundNames[i] = dbRecords.get(i)[1];
        return soundNames;
    }

    public static String[] getIntermittentSoundNames(Context c) {
        List<String[]> dbRecords = loadIntermittentSounds(c);
        String[] soundNames = new String[dbRecords.size()];
        for (int i=0;i<dbRecords.size();i++)
            soundNames[i] = dbRecords.get(i)[1];
        return soundNames;
    }

    /**
     * Opens a new SoundDatabase per call and sorts the records case-insensitively by name before
     * returning them.
     */
    public static List<String[]> loadContinuousSounds(Context context) {
        SoundDatabase db = new SoundDatabase(context);
        List<String[]> soundsList = db.getSoundsOfTypeZero();
        sortSoundsByName(soundsList);
        return soundsList;
    }

    public static List<String[]> loadIntermittentSounds(Context context) {
        List<String[]> soundsList = new SoundDatabase(context).getSoundsOfTypeOne();
        sortSoundsByName(soundsList);
        return soundsList;
    }

    public static String getSoundFilePath(Context context, String soundName) {
        SoundDatabase db = new SoundDatabase(context);
        String[] dbRecord = db.getSoundByName(soundName);
        // The file path is field 2 of the record returned by getSoundByName.
        return dbRecord[2];
    }

    public static String getSoundImagePath(Context context, String soundName) {
        SoundDatabase db = new SoundDatabase(context);
        String[] dbRecord = db.getSoundByName(soundName);
        // The image path is field 4 of the record. buildImageList resolves it inside getCustomImagesDir.
        return dbRecord[4];
    }

    /**
     * Sorts in place with SoundNameComparator; Collections.sort is stable, so names equal apart
     * from case keep the order the database gave.
     */
    private static void sortSoundsByName(List<String[]> soundList) {

        Collections.sort(soundList, new SoundNameComparator());
    }

    /**
     * Returns the custom_sounds directory inside the app's private files directory, creating that
     * single level when it does not exist.
     */
    public static File getCustomSoundsDir(Context context) {
        File myDataDir = new File(context.getFilesDir().getPath());
        File customSoundsDir = new File(myDataDir, "custom_sounds");
        if (!customSoundsDir.exists())
            customSoundsDir.mkdir();
        return customSoundsDir;
    }

    /**
     * Same as getCustomSoundsDir for custom_images; buildImageList joins each recorded sound's
     * image path onto it.
     */
    public static File getCustomImagesDir(Context context) {

        File myDataDir = new File(context.getFilesDir().getPath());
        File customImagesDir = new File(myDataDir, "custom_images");
        if (!customImagesDir.exists())
            customImagesDir.mkdir();
        return customImagesDir;
    }

    /**
     * True when a recorded continuous record has field 1 equal to soundName, compared
     * case-sensitively even though the list is sorted ignoring case. A null or empty list returns
     * false before iterating.
     */
    public static boolean isContinuousSound(Context context, String soundName){
        List<String[]> soundList = loadContinuousSounds(context);

        if (soundList == null || soundList.size() < 1) {
            return false;
        }
        Iterator<String[]> contSoundsIterator = soundList.iterator();
        String[] soundRecord;
        // The do-while returns false once the iterator runs out and otherwise stops at the first
        // matching record.
        do {
            if (!contSoundsIterator.hasNext()) {
                return false;
            }
            soundRecord = contSoundsIterator.next();
        } while (!soundRecord[1].equals(soundName));
        return  true;
    }

    /**
     * Same search as isContinuousSound over the recorded intermittent records.
     */
    public static boolean isIntermittentSound(Context context, String soundName){
        List<String[]> soundList = loadIntermittentSounds(context);
        if (soundList == null || soundList.size() < 1) {
            return false;
        }
        Iterator<String[]> interSoundsIterator = soundList.iterator();
        String[] soundRecord;
        do {
            if (!interSoundsIterator.hasNext()) {
                return false;
            }
            soundRecord = interSoundsIterator.next();
        } while (!soundRecord[1].equals(soundName));
        return true;
    }

    /**
     * Returns string1 followed by string6, which grows through string2 to string5 in turn. Each
     * digit is joined as text where it stands, so the order is part 1, 3, part 2, part 3, 4, part
     * 4, 0, part 5, 8, part 6.
     */
    public static String getPublicKey() {
        String string1 = "YOUR_PUBLIC_KEY_PART_1";
        String string2 = 3 + "YOUR_PUBLIC_KEY_PART_2";
        String string3 = string2 + "YOUR_PUBLIC_KEY_PART_3" + 4;
        String string4 = string3 + "YOUR_PUBLIC_KEY_PART_4" + 0;
        String string5 = string4+ "YOUR_PUBLIC_KEY_PART_5" + 8;
        String string6 = string5 + "YOUR_PUBLIC_KEY_PART_6";
        return string1+string6;
    }

}
