package com.calrotia.sleepambience;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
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
}
