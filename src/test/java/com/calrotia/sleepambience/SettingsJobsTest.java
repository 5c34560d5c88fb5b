/*
 * Tests first run, tutorials, settings, theme, rating, credits and licences. It also provides the
 * static helpers the other job tests import. Robolectric's main looper is paused, so helpers that
 * start activities or press buttons then call idle to run posted work before the caller asserts.
 * startMain, next, tap and answer form the usual chain: open the launcher, follow a started
 * intent, press a settings row or a dialog button. menu, colours, showcaseTitle and cell read
 * state back from the view tree.
 */
package com.calrotia.sleepambience;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.calrotia.sleepambience.creation.Edit;
import com.calrotia.sleepambience.creation.EditNew;
import com.calrotia.sleepambience.market.TrackMarket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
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

    /**
     * The store details URL for this app's package. The rate action's VIEW intent must carry it
     * exactly.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.calrotia.sleepambience";

    @Before
    public void reset() {
        // Both flags are static, so a premium test or a theme preview would otherwise carry into
        // the next test.
        Global.ambienceEnabled = false;
        Global.backgroundOverride = false;
    }

    /** Starts the launcher; unless first, as a returning user who has seen the tutorial. */
    static ActivityController<MainActivity> startMain(boolean first) {
        if (!first) {
            // Marks the first run and the tutorial as done, so that no showcase covers the grid or
            // eats taps.
            TestSupport.pastFirstRun();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets delayed work posted during startup run, so callers see the finished screen.
        idle(1000);
        return main;
    }

    /**
     * Advances the paused main looper's clock by the given time, running any tasks that fall due
     * within it.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Builds the activity the given one started last, checking its class. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes and removes the next started intent, so calling this twice follows two separate
        // launches in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(1000);
        return controller;
    }

    /** Taps the settings row with the given key or title. */
    static void tap(Activity settings, String keyOrTitle) {
        // Matches each row by key first, then by title, since some rows in the tests are found by
        // their displayed title. An unmatched row fails the test with the name it was looking for.
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(p.getTitle().toString())) {
                // The list's own item click is what makes a preference react, as a real tap would.
                // Calling the preference directly would skip that path.
                list.performItemClick(null, i, 0);
                idle(1000);
                return;
            }
        }
        fail(keyOrTitle);
    }

    /** The first grid cell on screen whose track has several images. */
    static TrackViewHolder cell(MainActivity main) {
        // Assumes the grid's i-th child shows track i and that some track has more than one image.
        // Otherwise the index runs past trackImages and the test throws.
        for (int i = 0; ; i++) {
            if (main.trackImages[i].length > 1) return (TrackViewHolder) main.trackGrid.getChildAt(i).getTag();
        }
    }

    static TextView shownName(TrackViewHolder cell) {
        // A cell shows its name on one side only, so the visible one is the one whose settings the
        // tests check.
        return cell.trackNameLeft.getVisibility() == View.VISIBLE ? cell.trackNameLeft : cell.trackNameRight;
    }

    /** Clicks a button of the last shown CustomAlertDialog after checking its message. */
    static void answer(int messageId, int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the message before pressing, so a different dialog than expected fails here
        // rather than taking the wrong action.
        assertEquals(dialog.getContext().getString(messageId), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(buttonId).performClick();
        idle(1000);
    }

    static View button(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case. The first
        // match is taken, and get throws if there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static int[] colours(Activity activity) {
        // The window background is expected to be a gradient. Index 0 is read as the start colour
        // and index 1 as the end colour when saved prefs are compared.
        return ((GradientDrawable) activity.getWindow().getDecorView().getBackground()).getColors();
    }

    /** Opens the theme screen from the main menu and drags on its start wheel, which previews a new gradient. */
    static ThemeSelector dragTheme(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.ab_change_theme);
        ThemeSelector theme = next(main, ThemeSelector.class).get();
        View wheel = theme.findViewById(R.id.colourWheelStart);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A down, move and up at 30% of the wheel's width and 60% of its height make one fixed
            // drag off centre. The check below ensures the preview really changed, so later
            // equality checks mean something.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, wheel.getWidth() * 0.3f, wheel.getHeight() * 0.6f, 0));
        }
        assertFalse(Arrays.equals(colours(main), colours(theme)));
        return theme;
    }

    /** The action bar's menu as the screen shows it. */
    static Menu menu(Activity activity) {
        // Breadth-first search from the decor view for the first ActionMenuView. If there is none,
        // the queue empties and pop throws.
        ArrayDeque<View> views = new ArrayDeque<>(List.of(activity.getWindow().getDecorView()));
        while (!(views.peek() instanceof ActionMenuView)) {
            View view = views.pop();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
        }
        return ((ActionMenuView) views.peek()).getMenu();
    }

    static String showcaseTitle(Activity activity) {
        View button = activity.getWindow().getDecorView().findViewById(R.id.showcase_button);
        // Returns null when no showcase is on screen. The title is read from the first child of
        // the showcase button's parent.
        return button == null ? null : ((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void freshInstallShowsNoUpdateNoticeButAnUpgradeShowsItOnce() {
        // A first install must not greet the user with the update notice.
        startMain(true);
        assertNull(ShadowDialog.getLatestDialog());

        // Removing the shown marker makes the next start behave like an upgrade, so the notice
        // appears.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("update_shown_11").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_dialog), message.getText().toString());
        // Forgets the dialog just seen, so the null below proves that the third start showed
        // nothing.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainTutorialRunsOnFirstStartBlocksTapsAndSurvivesRotation() {
        ActivityController<MainActivity> controller = startMain(true);
        MainActivity main = controller.get();
        assertEquals(main.getString(R.string.your_tracks_title), showcaseTitle(main));
        // While the showcase is up, a grid tap and a menu click must both do nothing.
        // clickMenuItem returns false, and no activity is started.
        main.trackGrid.getChildAt(0).performClick();
        assertFalse(shadowOf(main).clickMenuItem(R.id.ab_track_market));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.showcase_button).performClick();
        assertEquals(main.getString(R.string.menu_track_market), showcaseTitle(main));
        // Rotating mid-tutorial rebuilds the activity, and the same step must come back rather
        // than restarting or skipping ahead.
        main = controller.configurationChange().get();
        idle(1000);
        assertEquals(main.getString(R.string.menu_track_market), showcaseTitle(main));
        main.findViewById(R.id.showcase_button).performClick();
        assertEquals(main.getString(R.string.create_track_title), showcaseTitle(main));
        main.findViewById(R.id.showcase_button).performClick();
        assertNull(showcaseTitle(main));
        // After the third step the level is stored as 50000, and grid taps open the player again.
        assertEquals(50000, main.prefs.getInt("showcase_level_main", 0));
        main.trackGrid.getChildAt(0).performClick();
        assertEquals(PlayingDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editNewTutorialRunsOnItsFirstStart() {
        MainActivity main = startMain(false).get();
        // Re-arms the create screen's tutorial for a returning user.
        main.prefs.edit().remove("first_time_edit_new").commit();
        shadowOf(main).clickMenuItem(R.id.ab_create_track);
        ActivityController<EditNew> controller = next(main, EditNew.class);
        EditNew editNew = controller.get();
        assertEquals(main.getString(R.string.add_background_sounds), showcaseTitle(editNew));
        editNew.findViewById(R.id.showcase_button).performClick();
        // Rotation after the first step must resume at the second step.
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
        // Before any change the cell flips its images and ends long names with an ellipsis.
        assertTrue(cell.imageFlipper.isFlipping());
        assertEquals(TextUtils.TruncateAt.END, shownName(cell).getEllipsize());
        shadowOf(main).clickMenuItem(R.id.ab_settings);
        Preferences settings = next(main, Preferences.class).get();

        tap(settings, "keyCycleImages");
        tap(settings, "keyScrollLongTrackNames");
        // The grid is redrawn after the settings change, so the cell is fetched again rather than
        // reusing the old holder.
        cell = cell(main);
        assertTrue(cell.imageFlipper.getChildCount() > 1);
        assertFalse(cell.imageFlipper.isFlipping());
        assertEquals(TextUtils.TruncateAt.MARQUEE, shownName(cell).getEllipsize());
        // Turning images off leaves the flipper with no children.
        tap(settings, "keyShowImages");
        assertEquals(0, cell(main).imageFlipper.getChildCount());
    }

    @Test
    public void settingsEntriesShareStoreAndOpenTheirScreens() {
        MainActivity main = startMain(false).get();
        shadowOf(main).clickMenuItem(R.id.ab_settings);
        Preferences settings = next(main, Preferences.class).get();

        // Share goes through a chooser, so the text is read from the intent wrapped inside it.
        tap(settings, "share");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        tap(settings, main.getString(R.string.pref_alarm_sound_time));
        PreferenceAlarmSoundTime alarmTime = next(settings, PreferenceAlarmSoundTime.class).get();
        // Choosing the 60-second option closes the screen and stores the length as the string
        // "60000" in milliseconds.
        alarmTime.findViewById(R.id.radio60).performClick();
        assertTrue(alarmTime.isFinishing());
        assertEquals("60000", main.prefs.getString("keyAlarmLength", null));

        tap(settings, main.getString(R.string.pref_account));
        assertEquals(Accounts.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, main.getString(R.string.pref_credits));
        assertEquals(Credits.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, main.getString(R.string.pref_licences));
        assertEquals(Licences.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The up button in the action bar closes settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void stopOnPhoneCallSettingIsTheOneThePlayerReads() {
        MainActivity main = startMain(false).get();
        shadowOf(main).clickMenuItem(R.id.ab_settings);
        // One tap flips this setting. The ringing call below must then leave the player open,
        // which shows the player reads the same key.
        tap(next(main, Preferences.class).get(), "keyStopOnPhoneCall");
        main.trackGrid.getChildAt(0).performClick();
        PlayingDialog player = next(main, PlayingDialog.class).get();
        shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Lets the call state change reach the player's listener before its state is checked.
        idle(1000);
        assertFalse(player.isFinishing());
    }

    @Test
    public void themeSavedByPremiumUserRepaintsOpenScreens() {
        // Premium must be owned before start, so that Save writes the theme without the upgrade
        // dialog.
        IabHelper.setOwnedForTest("premium");
        MainActivity main = startMain(false).get();
        ThemeSelector theme = dragTheme(main);
        int[] picked = colours(theme);
        button(theme, R.string.save).performClick();
        idle(1000);
        assertTrue(theme.isFinishing());
        // Saving writes both gradient ends, and main's window must repaint to the picked colours
        // without restarting.
        assertEquals(picked[0], main.prefs.getInt("keyGradientStart", 0));
        assertEquals(picked[1], main.prefs.getInt("keyGradientEnd", 0));
        assertArrayEquals(picked, colours(main));
    }

    @Test
    public void themeForUnpaidUserIsPreviewedForFiveSeconds() throws Exception {
        MainActivity main = startMain(false).get();
        int[] saved = colours(main);
        ThemeSelector theme = dragTheme(main);
        int[] picked = colours(theme);
        button(theme, R.string.save).performClick();
        // The left button declines the upgrade yet still closes the theme screen with the new
        // colours applied to main as a preview, while nothing is saved.
        answer(R.string.save_theme_requires_premium, R.id.buttonLeft);
        assertTrue(theme.isFinishing());
        assertArrayEquals(picked, colours(main));
        assertFalse(main.prefs.contains("keyGradientStart"));
        long shown = System.currentTimeMillis();
        // The revert runs on real time, not the idled looper, so the test polls with waitFor and
        // then checks that more than 3000 ms passed before the old colours returned.
        TestSupport.waitFor(() -> Arrays.equals(saved, colours(main)));
        assertTrue(System.currentTimeMillis() - shown > 3000);
    }

    @Test
    public void themeCancelBackAndSureChangeNothing() {
        MainActivity main = startMain(false).get();
        int[] saved = colours(main);
        ThemeSelector theme = dragTheme(main);
        // Cancel, the back key and the upgrade route must each leave the saved colours and prefs
        // untouched.
        button(theme, R.string.cancel).performClick();
        assertTrue(theme.isFinishing());
        theme = dragTheme(main);
        theme.onBackPressed();
        assertTrue(theme.isFinishing());
        theme = dragTheme(main);
        button(theme, R.string.save).performClick();
        answer(R.string.save_theme_requires_premium, R.id.buttonRight);
        // The right button leads to the purchase screen, started from the theme screen for a
        // result.
        assertEquals(BillingPurchaseHelper.class.getName(), shadowOf(theme).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertArrayEquals(saved, colours(main));
        assertFalse(main.prefs.contains("keyGradientStart"));
    }

    @Test
    public void rateOpensTheStorePageAndHidesTheItemOnAllFourScreens() {
        MainActivity main = startMain(false).get();
        assertNotNull(menu(main).findItem(R.id.ab_love_app));
        shadowOf(main).clickMenuItem(R.id.ab_love_app);
        answer(R.string.please_review, R.id.buttonRight);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        // The rated flag is what the later screens read to drop the item.
        assertTrue(main.prefs.getBoolean("has_rated", false));

        // A fresh main reads the flag at start, and the item is gone there and on the create,
        // market and edit screens.
        main = startMain(false).get();
        assertNull(menu(main).findItem(R.id.ab_love_app));
        shadowOf(main).clickMenuItem(R.id.ab_create_track);
        assertNull(menu(next(main, EditNew.class).get()).findItem(R.id.ab_love_app));
        shadowOf(main).clickMenuItem(R.id.ab_track_market);
        assertNull(menu(next(main, TrackMarket.class).get()).findItem(R.id.ab_love_app));
        TrackViewHolder cell = (TrackViewHolder) main.trackGrid.getChildAt(0).getTag();
        cell.overflowRight.performClick();
        // The edit screen is reached only through the cell's overflow popup, whose Edit entry
        // starts it.
        PopupHelper.popupWindow.getContentView().findViewById(R.id.popupEdit).performClick();
        assertNull(menu(next(main, Edit.class).get()).findItem(R.id.ab_love_app));
    }

    @Test
    public void rateFromEditNewOpensThisAppsStorePage() {
        MainActivity main = startMain(false).get();
        shadowOf(main).clickMenuItem(R.id.ab_create_track);
        EditNew editNew = next(main, EditNew.class).get();
        shadowOf(editNew).clickMenuItem(R.id.ab_love_app);
        answer(R.string.please_review, R.id.buttonRight);
        // The create screen's own rate action must point at the same store page as main's.
        assertEquals(STORE_PAGE, shadowOf(editNew).getNextStartedActivity().getDataString());
    }

    @Test
    public void creditsAndLicencesShowTheirContent() {
        MainActivity main = startMain(false).get();
        shadowOf(main).clickMenuItem(R.id.ab_settings);
        Preferences settings = next(main, Preferences.class).get();
        tap(settings, main.getString(R.string.pref_credits));
        Credits credits = next(settings, Credits.class).get();
        TextView row = (TextView) credits.imagesLayout.getChildAt(0);
        // Sounds are listed one per row, so more than 100 rows shows the full list loaded.
        assertTrue(credits.soundsLayout.getChildCount() > 100);
        // Each image credit row must carry exactly one link span, so that its source can be
        // opened.
        assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), URLSpan.class).length);
        tap(settings, main.getString(R.string.pref_licences));
        // The licences screen is checked by a phrase from its text, which shows the licence
        // content loaded.
        assertTrue(next(settings, Licences.class).get().licencesView.getText().toString().contains("Apache Licence"));
    }
}
