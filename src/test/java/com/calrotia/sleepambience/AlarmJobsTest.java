/*
 * Robolectric tests of the wake alarm, from the track grid through the time picker, the scheduled
 * AlarmManager alarm and AlarmActivity to the temporary sound service. The test builds the
 * services and activities the app only asks for from the recorded intents, and destroys them by
 * hand. The main looper is run explicitly with idle or idleFor, so delayed work happens at chosen
 * moments. setAlarm and fire chain these steps, and the shared fields hold the activity, service
 * controller, preferences and audio manager they use.
 */
package com.calrotia.sleepambience;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrotia.sleepambience.timepicker.RadialPickerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    MainActivity main;
    ServiceController<AlarmService> alarmService;
    SharedPreferences prefs;
    AudioManager audio;

    @Before
    public void setUp() {
        // Global's static state is set before MainActivity is built so its setup sees these
        // values.
        Global.soundServiceActive = false;
        Global.tempServiceActive = false;
        Global.notificationsEnabled = false;
        Global.fadeStepMillis = 0;
        TestSupport.pastFirstRun();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
        audio = main.getSystemService(AudioManager.class);
        // Runs work that MainActivity posted during setup before any test taps the grid.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Track popup of "Garden soul" -> Set wake alarm. */
    void tapSetWakeAlarm() {
        GridView grid = main.findViewById(R.id.trackList);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TrackViewMain cell = (TrackViewMain) grid.getChildAt(i);
            if (!cell.getTrackName().equals("Garden soul")) continue;
            // Each cell shows one of two overflow icons; the visible one opens the track's popup.
            View left = cell.findViewById(R.id.icMiniOverflowLeft);
            (left.getVisibility() == View.VISIBLE ? left : cell.findViewById(R.id.icMiniOverflowRight)).performClick();
        }
        // The popup is reached through PopupHelper's static field, which holds the last one
        // opened.
        PopupHelper.popupWindow.getContentView().findViewById(R.id.popupSetAlarm).performClick();
        idle();
    }

    /** Picks the time and volume 4 in the time picker, taps OK and starts AlarmService as the system would. */
    void setAlarm(int hour, int minute) {
        tapSetWakeAlarm();
        // The dialog is found by its fragment tag; its view holds the dial and the volume bar.
        View picker = main.getSupportFragmentManager().findFragmentByTag("fragment_time_picker_dialog").getView();
        ((RadialPickerLayout) picker.findViewById(R.id.rplTime)).setTime(hour, minute);
        ((SeekBar) picker.findViewById(R.id.sbAlarmVolume)).setProgress(4);
        // setTime sets the picker's state without touches; OK reads the time straight from the
        // picker, so the header texts need no refresh.
        picker.findViewById(R.id.bTimeOk).performClick();
        // Robolectric only records the start request, so the test checks its target and runs
        // AlarmService's create and start command itself.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
        alarmService = Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 0);
    }

    ShadowAlarmManager alarms() {
        return shadowOf(main.getSystemService(AlarmManager.class));
    }

    /** The alarm card's text view, or null when no card shows. */
    TextView card() {
        // The card is matched by text starting with alarm_set, so it needs no view id.
        return find(main.findViewById(android.R.id.content), main.getString(R.string.alarm_set));
    }

    /**
     * Searches depth first; the first TextView whose text starts with prefix wins, and null means
     * there is none in the tree.
     */
    static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void setAlarmShowsCardAndCancelClearsIt() {
        setAlarm(6, 5);
        // OK stores the hour, the minute and volume 4 in preferences.
        assertEquals(6, prefs.getInt("wakeAlarmHour", 0));
        assertEquals(5, prefs.getInt("wakeAlarmMinute", 0));
        assertEquals(4, prefs.getInt("keyAlarmVolume", 0));
        assertEquals("Wake alarm set for 6:05 am", card().getText().toString());
        assertEquals("Wake alarm at 6:05 am", shadowOf(alarmService.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));
        // Expected trigger: 06:05:00.000 today, or tomorrow if that moment has passed; run at
        // 07:00, for example, the alarm is due next morning.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 6);
        at.set(Calendar.MINUTE, 5);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.before(Calendar.getInstance())) at.add(Calendar.DATE, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);

        ((ViewGroup) card().getParent()).getChildAt(1).performClick();
        // The card's second child cancels: it asks to stop AlarmService, which the test then
        // destroys itself before checking that the card and the alarm are gone.
        assertEquals(AlarmService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        alarmService.destroy();
        assertNull(card());
        assertNull(alarms().peekNextScheduledAlarm());
        // The picker fragment is gone after OK, and with no alarm left a new tap opens it again.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_time_picker_dialog"));
        tapSetWakeAlarm();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment_time_picker_dialog") != null);
    }

    @Test
    public void oneAlarmAtATimeAndTheCurrentMinuteMeansTomorrow() {
        Calendar now = Calendar.getInstance();
        // An alarm at the current hour and minute counts as already past, so it fires about a day
        // later, more than 23 hours ahead.
        setAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000L);
        // A second request while an alarm is set shows the alarm_already_set dialog instead of the
        // picker.
        tapSetWakeAlarm();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_time_picker_dialog"));
        assertEquals(main.getString(R.string.alarm_already_set),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
    }

    /** Fires the scheduled alarm and opens the activity AlarmReceiver starts. */
    ActivityController<AlarmActivity> fire() throws Exception {
        // Stored before setAlarm so the dialog's volume bar also starts at 4.
        prefs.edit().putInt("keyAlarmVolume", 4).commit();
        setAlarm(6, 5);
        // Sends the PendingIntent the app scheduled, as AlarmManager would at the trigger time.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        // The receiver starts AlarmActivity from the application context, so the intent is read
        // from the application's shadow.
        Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, open).setup();
        // Opening the alarm stops AlarmService.
        assertEquals(AlarmService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        return controller;
    }

    @Test
    public void alarmPlaysTheTrackUntilStop() throws Exception {
        // The music volume before the alarm, kept to check that it is restored at the end.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        ActivityController<AlarmActivity> controller = fire();
        AlarmActivity alarm = controller.get();
        assertEquals("Garden soul", ((TextView) alarm.findViewById(R.id.tvTrackName)).getText().toString());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(card());
        // The sound service start is delayed; 1.5 s of looper time lets it through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent start = shadowOf(main).getNextStartedService();
        ServiceController<SoundServiceTemp> temp = Robolectric.buildService(SoundServiceTemp.class, start).create().startCommand(0, 0);
        assertTrue(SoundServiceTemp.player.playing);
        ((ViewGroup) alarm.findViewById(R.id.tvTrackName).getParent()).getChildAt(2).performClick();
        // Tapping the third child beside the track name finishes the activity.
        assertTrue(alarm.isFinishing());
        controller.pause().stop();
        // Stopping the activity stops SoundServiceTemp and puts the music volume back to its
        // earlier value; no missed-alarm screen follows.
        assertEquals(SoundServiceTemp.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        temp.destroy();
        assertFalse(SoundServiceTemp.player.playing);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    @Test
    public void stopWithinTheStartDelayPlaysNothing() throws Exception {
        ActivityController<AlarmActivity> controller = fire();
        ((ViewGroup) controller.get().findViewById(R.id.tvTrackName).getParent()).getChildAt(2).performClick();
        controller.pause().stop();
        // Three seconds covers the start delay, yet no service start is recorded once the alarm
        // has been stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void alarmLeftRunningEndsAndOpensMissedAlarm() throws Exception {
        // The alarm length preference is stored as a string.
        prefs.edit().putString("keyAlarmLength", "1000").commit();
        ActivityController<AlarmActivity> controller = fire();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ServiceController<SoundServiceTemp> temp = Robolectric.buildService(SoundServiceTemp.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 0);
        // The activity ends with no tap once the short alarm length runs out.
        TestSupport.waitFor(() -> controller.get().isFinishing());
        controller.pause().stop();
        assertEquals(SoundServiceTemp.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        temp.destroy();
        // An alarm left to end by itself opens MissedAlarm.
        Intent missed = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MissedAlarm.class.getName(), missed.getComponent().getClassName());
        MissedAlarm notice = Robolectric.buildActivity(MissedAlarm.class, missed).setup().get();
        ((ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The second child of the notice's root view closes it.
        assertTrue(notice.isFinishing());
    }
}
