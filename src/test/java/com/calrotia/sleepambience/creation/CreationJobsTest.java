/*
 * Drives the track-creation screens end to end under Robolectric: EditNew, Edit, the
 * SoundsActivity picker and its ContDialog and InterDialog. The static helpers are shared with
 * CustomSoundJobsTest, which imports them. A step clicks a button, and next() then builds the
 * activity the caller started from the shadow's queued intent and records its controller in the
 * static controllers map. back() later tears that activity down and delivers its result to the
 * caller, so every back() needs an earlier next() for the same activity. After each UI action,
 * idle() advances the main looper so that posted work runs before anything is asserted.
 */
package com.calrotia.sleepambience.creation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.MainActivity;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.SoundServiceTemp;
import com.calrotia.sleepambience.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating and editing tracks: EditNew, Edit, the sound picker and the sound dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CreationJobsTest {
    /**
     * Built fresh by start() before every test.
     */
    MainActivity main;

    @Before
    public void start() {
        // The static flag is set to false before the activity is built, so each test starts
        // without it.
        Global.ambienceEnabled = false;
        // The map is static, so entries left by an earlier test's activities are dropped here.
        controllers.clear();
        // The preferences are written before MainActivity is built, so its start sees a returning
        // user and shows no first-run dialog that would get in the way of the clicks.
        TestSupport.pastFirstRun();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, including the screens' 5 ms delayed tile restore. */
    static void idle() {
        // idleFor moves the looper clock forward 10 ms and runs every task due by then, which a
        // plain idle would not do for delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Keyed by activity instance so that back() can finish the lifecycle of the activity next()
     * built. Entries are added in next() and removed in back(). Activities that are never handed
     * back stay until start() clears the map.
     */
    static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    /** Builds the activity the caller started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next queued start from the shadow. If nothing was started, the intent is null
        // and the following line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the very intent the caller sent, so its extras reach the new activity.
        // setup() runs it through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Hands a finished activity's result back to its caller. */
    static void back(Activity caller, Activity callee) {
        // The callee must already have called finish(), or there is no result to hand back.
        assertTrue(callee.isFinishing());
        // remove() returns the controller next() stored, and that controller then runs the rest of
        // the lifecycle in order.
        controllers.remove(callee).pause().stop().destroy();
        // Passing the callee's own start intent lets Robolectric look up the request code the
        // caller used, so the caller's onActivityResult sees its own request.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Clicks often post follow-up work, so the looper runs before the caller reads any state.
        idle();
    }

    /** The open dialog's message; answers it with the given button. */
    static String answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the click, because the button may dismiss the dialog.
        String message = ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
        dialog.findViewById(button).performClick();
        idle();
        return message;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Walks the tree depth first and collects SoundView tiles in layout order. It does not descend
     * into a SoundView, so nested views inside a tile are never collected.
     */
    static List<SoundView> tiles(View view, List<SoundView> found) {
        if (view instanceof SoundView) found.add((SoundView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    static List<SoundView> tiles(Activity a, int list) {
        return tiles(a.findViewById(list), new ArrayList<SoundView>());
    }

    static String label(SoundView tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    /** Picks a sound in the picker the caller opened with the given button, on the given tab. */
    static SoundsActivity pick(Activity caller, int button, int tab, int position) {
        // The picker opens through the caller's own button, so it starts on whatever tab that mode
        // last used.
        click(caller, button);
        SoundsActivity sounds = next(caller, SoundsActivity.class);
        ViewPager pager = (ViewPager) sounds.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        // Runs the looper after switching tabs so the fragment for that tab has a view before its
        // grid is read.
        idle();
        GridView grid = (GridView) ((SoundsPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.gvSounds);
        // The item click passes a null view and id 0; the grid's listener uses the position to
        // choose the sound.
        grid.performItemClick(null, position, 0);
        idle();
        return sounds;
    }

    /** Adds the sound through the picker and its dialog; the dialog's volume is set first. */
    static void add(Activity caller, int button, int tab, int position, int volume) {
        SoundsActivity sounds = pick(caller, button, tab, position);
        // Only the background button counts as continuous. Any other button is treated as
        // intermittent and expects an InterDialog.
        boolean cont = button == R.id.bBackground;
        Activity dialog = cont ? next(sounds, ContDialog.class) : next(sounds, InterDialog.class);
        ((SeekBar) dialog.findViewById(cont ? R.id.sbContVol : R.id.sbInterVol)).setProgress(volume);
        click(dialog, cont ? R.id.bContAdd : R.id.bInterAdd);
        // The dialog's result goes back to the picker first. The picker must be finishing when its
        // own result is passed on, which back() asserts.
        back(sounds, dialog);
        back(caller, sounds);
    }

    /**
     * Reads the adapter's items as Strings without laying the grid out; a non-String item would
     * throw here.
     */
    static List<String> trackNames(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.trackList);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add((String) grid.getAdapter().getItem(i));
        return names;
    }

    /**
     * Opens the picker only to read its tab and never hands it back, so that picker stays in
     * controllers until the next test.
     */
    static int currentTab(Activity caller, int button) {
        click(caller, button);
        SoundsActivity sounds = next(caller, SoundsActivity.class);
        return ((ViewPager) sounds.findViewById(R.id.pager)).getCurrentItem();
    }

    /** Track popup -> Edit on the named track. */
    static Edit openEdit(MainActivity main, String track) {
        GridView grid = (GridView) main.findViewById(R.id.trackList);
        // indexOf returns -1 for an unknown name, and getView then fails rather than opening a
        // wrong track.
        View cell = grid.getAdapter().getView(trackNames(main).indexOf(track), null, grid);
        View overflow = cell.findViewById(R.id.icMiniOverflowLeft);
        (overflow.getVisibility() == View.VISIBLE ? overflow : cell.findViewById(R.id.icMiniOverflowRight)).performClick();
        popup().findViewById(R.id.popupEdit).performClick();
        return next(main, Edit.class);
    }

    static View popup() {
        // The track popup is a PopupWindow, not a Dialog, so it is found through the application
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static EditNew openEditNew(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.ab_create_track);
        return next(main, EditNew.class);
    }

    @Test
    public void addEditRemoveAndTestSoundsInANewTrack() {
        EditNew editNew = openEditNew(main);
        // Background picker: opens on Forest; its first sound is campfire
        SoundsActivity sounds = pick(editNew, R.id.bBackground, 3, 0);
        ContDialog cont = next(sounds, ContDialog.class);
        assertEquals("Campfire", ((TextView) cont.findViewById(R.id.tvSoundName)).getText().toString());
        ((SeekBar) cont.findViewById(R.id.sbContVol)).setProgress(40);
        click(cont, R.id.bContAdd);
        back(sounds, cont);
        back(editNew, sounds);
        // Intermittent picker, tab 5, first sound, volume 70.
        add(editNew, R.id.bIntermittent, 5, 0, 70);

        SoundView campfire = tiles(editNew, R.id.soundListCont).get(0);
        assertEquals("Campfire", campfire.getSoundName());
        assertEquals(" 40", label(campfire, R.id.tvVol));
        // Built-in continuous tiles get the green background. CustomSoundJobsTest checks the
        // custom one.
        assertEquals(R.drawable.background_button_green,
                shadowOf(campfire.findViewById(R.id.rootView).getBackground()).getCreatedFromResId());
        SoundView helicopter = tiles(editNew, R.id.soundListInter).get(0);
        assertEquals("Beach helicopter", helicopter.getSoundName());
        assertEquals(" 25-60s", label(helicopter, R.id.tvFreq));

        // Tapping a tile opens its dialog filled in; the result replaces the tile
        campfire.performClick();
        // Tapping a tile opens the dialog straight from EditNew, with no picker in between.
        ContDialog edit = next(editNew, ContDialog.class);
        assertEquals(40, ((SeekBar) edit.findViewById(R.id.sbContVol)).getProgress());
        ((SeekBar) edit.findViewById(R.id.sbContVol)).setProgress(90);
        click(edit, R.id.bContAdd);
        back(editNew, edit);
        List<SoundView> contTiles = tiles(editNew, R.id.soundListCont);
        // Still one tile after the edit: the dialog's result replaced the old entry rather than
        // adding a second.
        assertEquals(1, contTiles.size());
        assertEquals(" 90", label(contTiles.get(0), R.id.tvVol));

        // Long-press opens only the popup; Remove drops the tile
        helicopter = tiles(editNew, R.id.soundListInter).get(0);
        assertTrue(helicopter.performLongClick());
        // A long press opened no activity; only the popup is shown.
        assertEquals(null, shadowOf(editNew).getNextStartedActivity());
        popup().findViewById(R.id.popupRemove).performClick();
        idle();
        assertEquals(0, tiles(editNew, R.id.soundListInter).size());

        // Test plays the unsaved mix, a second tap stops it
        click(editNew, R.id.bTestTrack);
        Intent play = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(SoundServiceTemp.class.getName(), play.getComponent().getClassName());
        // After the edit and the removal, the third entry of the track array is the campfire sound
        // with its edited volume of 90.
        assertEquals("campfire,90", play.getStringArrayExtra("track")[2]);
        click(editNew, R.id.bTestTrack);
        // The second tap restores the button label to the plain test text.
        assertEquals(text(R.string.test), ((TextView) editNew.findViewById(R.id.bTestTrack)).getText().toString());
    }

    @Test
    public void saveChecksClearAndLeaveInEditNew() {
        EditNew editNew = openEditNew(main);
        click(editNew, R.id.bSaveTrack);
        // Saving with no sounds is refused before the name is checked.
        assertEquals(text(R.string.add_sounds), answer(R.id.buttonMiddle));
        MenuItem clear = editNew.clearMenuItem;
        // The clear menu item is hidden while the track has no sounds and is shown once one is
        // added.
        assertFalse(clear.isVisible());
        add(editNew, R.id.bIntermittent, 5, 0, 70);
        // Each mode reopens on its own last tab
        assertEquals(5, currentTab(editNew, R.id.bIntermittent));
        // Background was never used in this test, so 3 is the tab it first opens on, unaffected by
        // the intermittent picker's move to 5.
        assertEquals(3, currentTab(editNew, R.id.bBackground));
        assertTrue(clear.isVisible());

        EditText name = (EditText) editNew.findViewById(R.id.etName);
        name.setText("Laundry cat");
        click(editNew, R.id.bSaveTrack);
        // A seeded track's name counts as taken.
        assertEquals(text(R.string.not_unique), answer(R.id.buttonMiddle));
        name.setText("  ");
        click(editNew, R.id.bSaveTrack);
        // A name of spaces only is treated as empty, so the name is trimmed before the check.
        assertEquals(text(R.string.input_name), answer(R.id.buttonMiddle));

        editNew.onBackPressed();
        assertEquals(text(R.string.leave_without_saving_track), answer(R.id.buttonLeft));
        // The left button of the leave dialog keeps the screen open.
        assertFalse(editNew.isFinishing());
        shadowOf(editNew).clickMenuItem(R.id.ab_clear);
        // The right button confirms the clear; both lists empty and the menu item hides again.
        assertEquals(text(R.string.confirm_clear), answer(R.id.buttonRight));
        assertEquals(0, tiles(editNew, R.id.soundListInter).size());
        assertFalse(clear.isVisible());

        add(editNew, R.id.bBackground, 3, 0, 40);
        name.setText(" Quiet camp ");
        click(editNew, R.id.bSaveTrack);
        assertTrue(editNew.isFinishing());
        // The name is stored trimmed. The 16 seeded names sorted put "Peaceful garden" at 10, so
        // "Quiet camp" lands at 11.
        assertEquals(11, trackNames(main).indexOf("Quiet camp"));
    }

    @Test
    public void editRenameAndDeleteTracks() {
        Edit edit = openEdit(main, "Laundry cat");
        SoundView dryer = tiles(edit, R.id.soundListCont).get(0);
        assertEquals("Clothes dryer", dryer.getSoundName());
        assertEquals(" 67", label(dryer, R.id.tvVol));
        assertEquals(" 13-31s", label(tiles(edit, R.id.soundListInter).get(0), R.id.tvFreq));
        EditText name = (EditText) edit.findViewById(R.id.etName);
        name.setText("Mid-day nap");
        click(edit, R.id.bSaveTrack);
        // Renaming onto another existing track is refused, just like a new track would be.
        assertEquals(text(R.string.not_unique), answer(R.id.buttonMiddle));
        name.setText("A laundry dog");
        edit.onBackPressed();
        assertEquals(text(R.string.leave_without_saving_track), answer(R.id.buttonLeft));
        click(edit, R.id.bSaveTrack);
        assertTrue(edit.isFinishing());
        List<String> names = trackNames(main);
        // Renaming replaces the row, and "A laundry dog" sorts before "Deep oceans of calm" as A
        // precedes D.
        assertEquals("A laundry dog", names.get(0));
        assertFalse(names.contains("Laundry cat"));

        // The alarm on Winter beach (row 16) follows it when row 1 goes
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        prefs.edit().putInt("alarmTrack", 16).commit();
        delete(openEdit(main, "Deep oceans of calm"));
        // Row numbers here are database rows, not grid positions. Removing row 1 shifts every
        // later row down by one, so 16 becomes 15.
        assertEquals(15, prefs.getInt("alarmTrack", 0));
        assertFalse(trackNames(main).contains("Deep oceans of calm"));
        // Deleting the alarm's own track (row 7, first in the grid) moves the alarm to row 1
        prefs.edit().putInt("alarmTrack", 7).commit();
        delete(openEdit(main, "A laundry dog"));
        assertEquals(1, prefs.getInt("alarmTrack", 0));
        // 16 seeded tracks, less "Deep oceans of calm" and the renamed "A laundry dog", leaves 14.
        assertEquals(14, trackNames(main).size());
    }

    static void delete(Edit edit) {
        shadowOf(edit).clickMenuItem(R.id.ab_delete_track);
        // The expected text is built before answer() runs, so Edit.trackName is read while the
        // screen still shows the track.
        assertEquals(text(R.string.confirm_delete) + Edit.trackName + "\"?", answer(R.id.buttonRight));
        assertTrue(edit.isFinishing());
    }
}
