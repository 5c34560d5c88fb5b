package com.calrotia.sleepambience;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.sleepambience.creation.EditNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: first run, tutorials, settings, theme, rating, credits and licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void reset() {
        Global.ambienceEnabled = false;
        Global.backgroundOverride = false;
    }

    /** Starts the launcher; unless first, as a returning user who has seen the tutorial. */
    static ActivityController<MainActivity> startMain(boolean first) {
        if (!first) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("first_time", false).putBoolean("update_shown_11", true).commit();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        return main;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Builds the activity the given one started last, checking its class. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(1000);
        return controller;
    }

    /** Taps the settings row with the given key or title. */
    static void tap(Activity settings, String keyOrTitle) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(p.getTitle().toString())) {
                list.performItemClick(null, i, 0);
                idle(1000);
                return;
            }
        }
        fail(keyOrTitle);
    }

    /** The first grid cell on screen whose track has several images. */
    static TrackViewHolder cell(MainActivity main) {
        for (int i = 0; ; i++) {
            if (main.trackDetails[i].length > 1) return (TrackViewHolder) main.trackGrid.getChildAt(i).getTag();
        }
    }

    static TextView shownName(TrackViewHolder cell) {
        return cell.trackNameLeft.getVisibility() == View.VISIBLE ? cell.trackNameLeft : cell.trackNameRight;
    }

    static String showcaseTitle(Activity activity) {
        View button = activity.getWindow().getDecorView().findViewById(R.id.showcase_button);
        return button == null ? null : ((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void freshInstallShowsNoUpdateNoticeButAnUpgradeShowsItOnce() {
        startMain(true);
        assertNull(ShadowDialog.getLatestDialog());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("update_shown_11").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_dialog), message.getText().toString());
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainTutorialRunsOnFirstStartBlocksTapsAndSurvivesRotation() {
        ActivityController<MainActivity> controller = startMain(true);
        MainActivity main = controller.get();
        assertEquals(main.getString(R.string.your_tracks_title), showcaseTitle(main));
        main.trackGrid.getChildAt(0).performClick();
        assertFalse(shadowOf(main).clickMenuItem(R.id.ab_track_market));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.showcase_button).performClick();
        assertEquals(main.getString(R.string.menu_track_market), showcaseTitle(main));
        main = controller.configurationChange().get();
        idle(1000);
        assertEquals(main.getString(R.string.menu_track_market), showcaseTitle(main));
        main.findViewById(R.id.showcase_button).performClick();
        assertEquals(main.getString(R.string.create_track_title), showcaseTitle(main));
        main.findViewById(R.id.showcase_button).performClick();
        assertNull(showcaseTitle(main));
        assertEquals(50000, main.prefs.getInt("showcase_level_main", 0));
        main.trackGrid.getChildAt(0).performClick();
        assertEquals(PlayingDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editNewTutorialRunsOnItsFirstStart() {
        MainActivity main = startMain(false).get();
        shadowOf(main).clickMenuItem(R.id.ab_create_track);
        ActivityController<EditNew> controller = next(main, EditNew.class);
        EditNew editNew = controller.get();
        assertEquals(main.getString(R.string.add_background_sounds), showcaseTitle(editNew));
        editNew.findViewById(R.id.showcase_button).performClick();
        editNew = controller.configurationChange().get();
        idle(1000);
        assertEquals(main.getString(R.string.add_intermittent_sounds), showcaseTitle(editNew));
        editNew.findViewById(R.id.showcase_button).performClick();
        assertNull(showcaseTitle(editNew));
    }

    @Test
    public void displaySettingsRedrawTheGrid() {
        MainActivity main = startMain(false).get();
        TrackViewHolder cell = cell(main);
        assertTrue(cell.imageFlipper.isFlipping());
        assertEquals(TextUtils.TruncateAt.END, shownName(cell).getEllipsize());
        shadowOf(main).clickMenuItem(R.id.ab_settings);
        Preferences settings = next(main, Preferences.class).get();

        tap(settings, "keyCycleImages");
        tap(settings, "keyScrollLongTrackNames");
        cell = cell(main);
        assertTrue(cell.imageFlipper.getChildCount() > 1);
        assertFalse(cell.imageFlipper.isFlipping());
        assertEquals(TextUtils.TruncateAt.MARQUEE, shownName(cell).getEllipsize());
        tap(settings, "keyShowImages");
        assertEquals(0, cell(main).imageFlipper.getChildCount());
    }

    @Test
    public void settingsEntriesShareStoreAndOpenTheirScreens() {
        MainActivity main = startMain(false).get();
        shadowOf(main).clickMenuItem(R.id.ab_settings);
        Preferences settings = next(main, Preferences.class).get();

        tap(settings, "share");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        tap(settings, main.getString(R.string.pref_alarm_sound_time));
        PreferenceAlarmSoundTime alarmTime = next(settings, PreferenceAlarmSoundTime.class).get();
        alarmTime.findViewById(R.id.radio60).performClick();
        assertTrue(alarmTime.isFinishing());
        assertEquals("60000", main.prefs.getString("keyAlarmLength", null));

        tap(settings, main.getString(R.string.pref_account));
        assertEquals(Accounts.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, main.getString(R.string.pref_credits));
        assertEquals(Credits.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, main.getString(R.string.pref_licences));
        assertEquals(Licences.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void stopOnPhoneCallSettingIsTheOneThePlayerReads() {
        MainActivity main = startMain(false).get();
        shadowOf(main).clickMenuItem(R.id.ab_settings);
        tap(next(main, Preferences.class).get(), "keyStopOnPhoneCall");
        main.trackGrid.getChildAt(0).performClick();
        PlayingDialog player = next(main, PlayingDialog.class).get();
        shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(1000);
        assertFalse(player.isFinishing());
    }
}
