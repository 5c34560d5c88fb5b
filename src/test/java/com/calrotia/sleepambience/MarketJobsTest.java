/*
 * Drives the track market, the upload form, the filter screen and the sign-up screen as
 * Robolectric activities whose Parse calls reach a local server, and checks both what the screens
 * show and what the server stores. Rows are written straight to the server with seed and seedOwn,
 * while screens are chained by taking each started intent from the previous activity and building
 * it with start(). Work that ends asynchronously is awaited with waitFor conditions, most often on
 * loaded(), which reads the refresh item's action view. cards() rebuilds the order in which a tab
 * dealt its cards so lists can be compared by name.
 */
package com.calrotia.sleepambience;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotia.sleepambience.market.FilterSetup;
import com.calrotia.sleepambience.market.IconHelp;
import com.calrotia.sleepambience.market.LoginActivity;
import com.calrotia.sleepambience.market.TrackMarket;
import com.calrotia.sleepambience.market.TrackUpload;
import com.calrotia.sleepambience.market.TrackView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calrotia.sleepambience.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The track market and upload jobs, against the local Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
    /**
     * Replaced by openMarket and by tests that build their own MainActivity; gridItems and
     * popupUpload read from it.
     */
    private MainActivity main;
    /**
     * Kept so tests can drive the market's lifecycle, as applyFilter's pause and resume and the
     * test-play round that pauses the market.
     */
    private ActivityController<TrackMarket> marketController;
    private TrackMarket market;

    @Before
    public void setUp() throws Exception {
        // Runs first in every test so rows seeded or uploaded by an earlier test do not change the
        // counts and orders asserted later.
        clearTracks();
        // testing is a static field of TrackMarket, so it would carry a value set elsewhere into
        // this test unless reset here.
        TrackMarket.testing = false;
        Global app = (Global) RuntimeEnvironment.getApplication();
        // Both service flags live on the shared application object, so they are cleared before any
        // activity is built.
        app.setSoundServiceActive(false);
        app.setTempServiceActive(false);
        TestSupport.pastFirstRun();
    }

    // Issue 6's check: the app signs up, saves a trackentity, finds it by name and counts it.
    @Test
    public void uploadFromMarketMenuAfterSigningUp() throws Exception {
        openMarket(0);
        // With no user logged in, the upload item only shows the must_login toast and starts the
        // login screen that the next lines pick up.
        shadowOf(market).clickMenuItem(R.id.ab_upload_track);
        assertEquals(string(R.string.must_login), ShadowToast.getTextOfLatestToast());
        LoginActivity login = start(LoginActivity.class, shadowOf(market).getNextStartedActivity());
        // The username and password fields are looked up under the create button's parent, the
        // form that button submits.
        View form = (View) login.findViewById(R.id.bCreateUser).getParent();
        String user = uniqueName("up");
        ((EditText) form.findViewById(R.id.etUsername)).setText(user);
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret1");
        form.findViewById(R.id.bCreateUser).performClick();
        // The login activity finishes once sign-up succeeds; waiting on that keeps the
        // current-user check from running too early.
        waitFor(login::isFinishing);
        assertEquals(user, ParseUser.getCurrentUser().getUsername());

        // Round 0 uploads the track; round 1 uploads the same name again and must be refused with
        // name_not_available, which is why exactly one row is counted afterwards.
        for (int round = 0; round < 2; round++) {
            shadowOf(market).clickMenuItem(R.id.ab_upload_track);
            // The upload intent is kept so the form's result can be matched back to the request
            // that started it.
            Intent uploadIntent = shadowOf(market).getNextStartedActivity();
            TrackUpload upload = start(TrackUpload.class, uploadIntent);
            select(upload, "Laundry cat");
            ((EditText) upload.findViewById(R.id.etDescription)).setText("purrs");
            click(upload, R.string.upload_track);
            // Robolectric does not route a finished activity's result on its own, so the form's
            // result is delivered to the market here, and the toast or dialog awaited next comes
            // after that hand-off.
            shadowOf(market).receiveResult(uploadIntent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
            if (round == 0) waitFor(() -> string(R.string.track_uploaded).equals(ShadowToast.getTextOfLatestToast()));
            else waitFor(() -> string(R.string.name_not_available).equals(dialogText()));
        }
        ParseQuery<ParseObject> byName = ParseQuery.getQuery("trackentity").whereEqualTo("trackname", "Laundry cat");
        // A count of 1 proves the refused second round stored nothing.
        assertEquals(1, byName.count());
        ParseObject saved = byName.getFirst();
        assertEquals(user, saved.getString("username"));
        assertEquals("purrs", saved.getString("description"));
        assertTrue(saved.getBoolean("useshouse"));
        assertFalse(saved.getBoolean("usesforest") || saved.getBoolean("usescustom"));
    }

    @Test
    public void uploadFromMainPopupPreselectsTheTrack() throws Exception {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing upload from a grid track's popup passes that track along, so the form's spinner
        // opens on it as checked below.
        popupUpload("Night under the stars");
        Intent uploadIntent = shadowOf(main).getNextStartedActivity();
        TrackUpload upload = start(TrackUpload.class, uploadIntent);
        assertEquals("Night under the stars", ((Spinner) upload.findViewById(R.id.spinner)).getSelectedItem());
        click(upload, R.string.upload_track);
        shadowOf(main).receiveResult(uploadIntent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
        waitFor(() -> string(R.string.track_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        ParseObject saved = ParseQuery.getQuery("trackentity").whereEqualTo("trackname", "Night under the stars").getFirst();
        assertTrue(saved.getBoolean("usesforest"));
        assertFalse(saved.getBoolean("useshouse"));
    }

    @Test
    public void uploadChecks() throws Exception {
        TrackDatabase db = new TrackDatabase(RuntimeEnvironment.getApplication());
        db.openWritable();
        // The first track's contents are "rainstorm,50" followed by forty ",campfire,50" pieces:
        // 41 sound and volume pairs and 492 characters, enough for the reduce_size refusal below.
        db.insertTrack("Long one", "rainstorm,50" + ",campfire,50".repeat(40), "");
        db.insertTrack("Humming", "my hum,50", "");
        db.close();
        // Humming's only sound, my hum, is registered as a user sound, which is what keeps it out
        // of the upload list.
        new SoundDatabase(RuntimeEnvironment.getApplication()).insertSound("my hum", "/sdcard/hum.mp3", 0, "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        popupUpload("Long one");
        // Without a user the popup's upload is refused with must_login and opens the login screen
        // instead of the form.
        assertEquals(string(R.string.must_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Signs up through ParseUser directly, so the current user is set without going through
        // LoginActivity.
        logIn();
        popupUpload("Long one");
        TrackUpload upload = start(TrackUpload.class, shadowOf(main).getNextStartedActivity());
        Spinner spinner = (Spinner) upload.findViewById(R.id.spinner);
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) listed.add(spinner.getItemAtPosition(i));
        assertTrue(listed.contains("Long one") && !listed.contains("Humming"));
        click(upload, R.string.upload_track);
        // The size check refuses at submit time with a dialog, and the form stays open for another
        // choice.
        assertEquals(string(R.string.reduce_size), dialogText());
        assertFalse(upload.isFinishing());

        // With only custom-sound tracks nothing is listed, and nothing is uploaded
        db.openWritable();
        // Deletes every grid track except Humming; db was closed above and is reopened first, and
        // the list comes from the earlier MainActivity's adapter.
        for (Object track : gridItems(main)) if (!"Humming".equals(track)) db.deleteTrack((String) track);
        db.close();
        // A new MainActivity is built so its grid holds only what the database now contains.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        popupUpload("Humming");
        upload = start(TrackUpload.class, shadowOf(main).getNextStartedActivity());
        // With only a custom-sound track left, the spinner is empty and tapping upload leaves the
        // form open.
        assertEquals(0, ((Spinner) upload.findViewById(R.id.spinner)).getCount());
        click(upload, R.string.upload_track);
        assertFalse(upload.isFinishing());
    }

    @Test
    public void browseRecentAndPopularThenRefresh() throws Exception {
        // Popularity 50, 5 and 20 gives the popular order Old, Newer, Middle; creation order gives
        // the recent order Newer, Middle, Old.
        seed("Old", 0, 50, "forest", "rainstorm,50");
        seed("Middle", 0, 5, "city", "rainstorm,50");
        // nosuchsound is no known sound, so Newer is shown as an incompatible card whose title is
        // the track_incompatible text.
        seed("Newer", 0, 20, "house", "nosuchsound,50");
        openMarket(3);
        // Two rounds check that a refresh rebuilds both lists in the same order rather than adding
        // to them.
        for (int round = 0; round < 2; round++) {
            List<TrackView> recent = cards(R.id.svTracksRecent);
            assertEquals(Arrays.asList(string(R.string.track_incompatible), "Middle", "Old"), names(recent));
            assertEquals(View.VISIBLE, recent.get(0).findViewById(R.id.llDummy).getVisibility());
            assertEquals(Arrays.asList("Old", string(R.string.track_incompatible), "Middle"), names(cards(R.id.svTracksPopular)));
            refresh();
        }
    }

    @Test
    public void emptyMarketEndsLoading() throws Exception {
        openMarket(0);
        // refresh() fails unless loading visibly starts and then ends, which is checked here with
        // no tracks on the server.
        refresh();
    }

    @Test
    public void noNetwork() throws Exception {
        seed("Old", 0, 0, "forest", "rainstorm,50");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the market cannot load; openMarket is not used because it waits
        // for loaded cards.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.ab_track_market);
        market = start(TrackMarket.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> string(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cards(R.id.svTracksRecent).isEmpty());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // 41 rows are seeded with T0 the oldest, one more than the 40 that openMarket expects in
        // each tab on first load.
        for (int i = 0; i < 41; i++) seed("T" + i, 0, 0, "forest", "rainstorm,50");
        openMarket(40);
        // Scrolling the recent tab far past its end asks for the next page, which holds only T0,
        // dealt last at index 40.
        market.findViewById(R.id.svTracksRecent).scrollTo(0, 1000000);
        waitFor(() -> cards(R.id.svTracksRecent).size() == 41 && loaded());
        assertEquals("T0", names(cards(R.id.svTracksRecent)).get(40));
    }

    @Test
    public void filterTab() throws Exception {
        seed("Forest 5", 5, 0, "forest", "rainstorm,50");
        seed("City 5", 5, 0, "city", "rainstorm,50");
        seed("Forest 0", 0, 0, "forest", "rainstorm,50");
        seed("Forest 20", 20, 0, "forest", "rainstorm,50");
        openMarket(4);
        // adjustFilter clicks the adjust_filter text on the market and builds FilterSetup from the
        // intent that click starts.
        FilterSetup setup = adjustFilter();
        EditText min = (EditText) setup.findViewById(R.id.etMinDownloads), max = (EditText) setup.findViewById(R.id.etMaxDownloads);
        click(setup, R.string.help);
        assertEquals(IconHelp.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        // Each rejected value is tried in min and then in max with the other field valid, and each
        // side reports its own toast; ShadowToast.reset keeps a toast from an earlier pass from
        // satisfying the check.
        for (String rejected : new String[] {" ", "99999999999"}) { // blank, or more than an int holds
            ShadowToast.reset();
            min.setText(rejected);
            max.setText("2");
            click(setup, R.string.get_tracks);
            assertEquals(string(R.string.enter_min_downloads), ShadowToast.getTextOfLatestToast());
            min.setText("9");
            max.setText(rejected);
            click(setup, R.string.get_tracks);
            assertEquals(string(R.string.enter_max_downloads), ShadowToast.getTextOfLatestToast());
        }
        max.setText("2");
        // Clicking a checkbox's parent toggles that pack; after these seven toggles no pack is
        // selected, so get_tracks is refused with select_pack and the screen stays open.
        for (int pack : new int[] {R.id.xHouse, R.id.xCity, R.id.xForest, R.id.xMeditation, R.id.xBeach, R.id.xCountry, R.id.xInstrumental})
            ((View) setup.findViewById(pack).getParent()).performClick();
        click(setup, R.string.get_tracks);
        assertEquals(string(R.string.select_pack), dialogText());
        assertFalse(setup.isFinishing());
        // Six packs are toggled back on, every one except city, so City 5 stays out of later
        // results.
        for (int pack : new int[] {R.id.xHouse, R.id.xForest, R.id.xMeditation, R.id.xBeach, R.id.xCountry, R.id.xInstrumental})
            ((View) setup.findViewById(pack).getParent()).performClick();
        // With min 9 and max 2 only Forest 5 matches: City 5 has the city pack off, and Forest 0
        // and Forest 20 lie outside 2 to 9. The second round reopens the setup with its previous
        // values and must give the same list.
        for (int round = 0; round < 2; round++) { // reversed bounds 9..2 without city, twice
            click(setup, R.string.get_tracks);
            applyFilter(setup);
            assertEquals(Arrays.asList("Forest 5"), names(cards(R.id.svTracksFilter)));
            setup = adjustFilter();
        }
        ((EditText) setup.findViewById(R.id.etMinDownloads)).setText("-5");
        ((EditText) setup.findViewById(R.id.etMaxDownloads)).setText("-20");
        // With bounds -5 and -20 all three forest tracks pass, and most_downloads orders them 20,
        // 5, 0.
        select(setup, string(R.string.most_downloads));
        click(setup, R.string.get_tracks);
        applyFilter(setup);
        assertEquals(Arrays.asList("Forest 20", "Forest 5", "Forest 0"), names(cards(R.id.svTracksFilter)));
        setup = adjustFilter();
        ((EditText) setup.findViewById(R.id.etMinDownloads)).setText("50");
        click(setup, R.string.get_tracks);
        applyFilter(setup);
        assertEquals(string(R.string.no_tracks), ShadowToast.getTextOfLatestToast());
        assertTrue(cards(R.id.svTracksFilter).isEmpty());
    }

    @Test
    public void cardsExpandAndTestPlay() throws Exception {
        seed("One", 0, 0, "forest", "rainstorm,50");
        seed("Two", 0, 0, "forest", "campfire,40");
        openMarket(2);
        // Cards come newest first, so index 0 is Two and index 1 is One, whose contents are
        // rainstorm,50.
        List<TrackView> cards = cards(R.id.svTracksRecent);
        cards.get(0).performClick();
        assertTrue(cards.get(0).isExpanded());
        cards.get(1).performClick();
        // Expanding one card collapses the one expanded before.
        assertFalse(cards.get(0).isExpanded());
        assertTrue(cards.get(1).isExpanded());
        View test = (View) cards.get(1).findViewById(R.id.ivTest).getParent();
        for (int round = 0; round < 2; round++) {
            test.performClick();
            // The test button asks for SoundServiceTemp with the track in a string array extra
            // whose index 2 holds the contents.
            Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(SoundServiceTemp.class.getName(), play.getComponent().getClassName());
            assertEquals("rainstorm,50", play.getStringArrayExtra("track")[2]);
            // Robolectric only records started services, so the service is built and started here
            // to run its command.
            Robolectric.buildService(SoundServiceTemp.class, play).create().startCommand(0, 1);
            // Round 0 stops the test play by tapping the button again; round 1 stops it by pausing
            // the market; both must stop SoundServiceTemp.
            if (round == 0) test.performClick();
            else marketController.pause();
            assertEquals(SoundServiceTemp.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void downloadAddsTheTrackToMyTracks() throws Exception {
        seed("Gone rain", 0, 0, "forest", "rainstorm,50");
        seed("Fresh rain", 0, 0, "forest", "rainstorm,50");
        openMarket(2);
        // Fresh rain was seeded last, so it is the first card in the recent tab.
        TrackView card = cards(R.id.svTracksRecent).get(0);
        card.performClick();
        card.findViewById(R.id.llDownload).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(string(R.string.track_added)));
        // The main activity from openMarket must list the downloaded track in its grid.
        assertTrue(gridItems(main).contains("Fresh rain"));
        ParseQuery<ParseObject> byName = ParseQuery.getQuery("trackentity").whereEqualTo("trackname", "Fresh rain");
        // One download from zero must set popularityrating to 100 / 7, which is 14 in integer
        // arithmetic.
        waitFor(() -> byName.getFirst().getInt("popularityrating") == 100 / 7);
        assertEquals(1, byName.getFirst().getInt("numberdownloads"));

        card.findViewById(R.id.llDownload).performClick();
        // A second download of the same card is refused with the already_downloaded dialog.
        assertEquals(string(R.string.already_downloaded), dialogText());

        // A track removed from the market since the list loaded is reported, and not added
        clearTracks();
        card = cards(R.id.svTracksRecent).get(1);
        card.performClick();
        card.findViewById(R.id.llDownload).performClick();
        // The row is gone from the server by now, so the download must report track_market_error,
        // leave no dialog showing and not add the track.
        waitFor(() -> string(R.string.track_market_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gridItems(main).contains("Gone rain"));
    }

    // Two columns: removing a card deals the remaining cards again in order.
    @Test
    @Config(qualifiers = "w700dp-h900dp")
    public void removeOwnTrack() throws Exception {
        String user = logIn();
        seed("First", 0, 0, "forest", "rainstorm,50");
        seed("Second", 0, 0, "forest", "rainstorm,50");
        // seedOwn swaps the seeded username for the logged-in user, making Mine the only track
        // whose card offers removal.
        seedOwn(user, "Mine");
        seed("Last", 0, 0, "forest", "rainstorm,50");
        openMarket(4);
        List<TrackView> cards = cards(R.id.svTracksRecent);
        assertEquals(Arrays.asList("Last", "Mine", "Second", "First"), names(cards));
        // The remove control stays hidden on a card that belongs to someone else.
        assertEquals(View.GONE, cards.get(0).findViewById(R.id.llRemoveTrack).getVisibility());
        cards.get(1).performClick();
        cards.get(1).findViewById(R.id.llRemoveTrack).performClick();
        // buttonRight confirms the removal dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
        waitFor(() -> string(R.string.track_removed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Last", "Second", "First"), names(cards(R.id.svTracksRecent)));
        assertEquals(0, ParseQuery.getQuery("trackentity").whereEqualTo("trackname", "Mine").count());

        // Removing an own track that is already gone from the market is reported, and its card stays
        seedOwn(user, "Mine too");
        // Mine too is the newest row, so after the refresh it is card 0.
        refresh();
        TrackView mine = cards(R.id.svTracksRecent).get(0);
        mine.performClick();
        mine.findViewById(R.id.llRemoveTrack).performClick();
        // The rows are cleared after the dialog opens but before confirming, so the server delete
        // fails and the card must remain.
        clearTracks();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
        waitFor(() -> string(R.string.track_market_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(names(cards(R.id.svTracksRecent)).contains("Mine too"));
    }

    private void openMarket(int shown) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.ab_track_market);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackMarket.class.getName(), intent.getComponent().getClassName());
        marketController = Robolectric.buildActivity(TrackMarket.class, intent).setup();
        market = marketController.get();
        // Waits until the refresh item exists in the action menu and both the recent and popular
        // tabs hold exactly shown cards.
        waitFor(() -> refreshItem() != null && cards(R.id.svTracksRecent).size() == shown && cards(R.id.svTracksPopular).size() == shown);
    }

    private void refresh() throws Exception {
        shadowOf(market).clickMenuItem(R.id.ab_refresh);
        // Right after the click the refresh item must carry an action view, so this fails if no
        // reload started.
        assertFalse(loaded());
        waitFor(this::loaded);
    }

    private boolean loaded() {
        // The refresh item carries an action view only while loading, so null means loading has
        // ended.
        return refreshItem().getActionView() == null;
    }

    private android.view.MenuItem refreshItem() {
        return actionMenu(market.getWindow().getDecorView()).findItem(R.id.ab_refresh);
    }

    /**
     * Returns the menu of the first ActionMenuView met in a depth-first walk, or null when the
     * tree has none.
     */
    private static android.view.Menu actionMenu(View view) {
        if (view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.view.Menu menu = actionMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) return menu;
        }
        return null;
    }

    private FilterSetup adjustFilter() {
        // getRootView reaches the decor view, so the click searches the whole market window for
        // the adjust_filter text.
        click(market.findViewById(R.id.svTracksFilter).getRootView(), string(R.string.adjust_filter));
        return start(FilterSetup.class, shadowOf(market).getNextStartedActivity());
    }

    private void applyFilter(FilterSetup setup) throws Exception {
        // get_tracks must finish FilterSetup; a refused filter leaves it open and fails here.
        assertTrue(setup.isFinishing());
        // Pausing and resuming the market is what makes it run the filter query here, which
        // waitFor(loaded) then awaits.
        marketController.pause().resume();
        waitFor(this::loaded);
    }

    private void popupUpload(String track) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.trackList);
        int position = gridItems(main).indexOf(track);
        // setSelection scrolls the grid so the cell has a child view, and the idle lets that
        // layout run before the child is read.
        grid.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Grid children are indexed from the first visible position, not from the adapter's start.
        View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
        View overflow = item.findViewById(R.id.icMiniOverflowLeft);
        // A cell shows its overflow icon on the left or the right, and whichever is visible is
        // clicked.
        if (overflow.getVisibility() != View.VISIBLE) overflow = item.findViewById(R.id.icMiniOverflowRight);
        overflow.performClick();
        PopupHelper.popupWindow.getContentView().findViewById(R.id.popupUpload).performClick();
    }

    static String logIn() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(uniqueName("me"));
        user.setPassword("secret1");
        // signUp is a blocking server call that also leaves this user logged in as the current
        // user.
        user.signUp();
        return user.getUsername();
    }

    static void seed(String name, int downloads, int popularity, String pack, String cont) throws Exception {
        server("POST", "classes/trackentity", track(name, downloads, popularity, pack, cont));
        // The recent tab orders by creation time, so each seed waits briefly after its row is
        // written.
        Thread.sleep(5); // distinct createdAt
    }

    static void seedOwn(String user, String name) throws Exception {
        // The quoted u occurs in track()'s JSON only as the username value, so only the owner
        // changes; unlike seed, no pause follows.
        server("POST", "classes/trackentity", track(name, 0, 0, "forest", "rainstorm,50").replace("\"u\"", "\"" + user + "\""));
    }

    /**
     * pack is appended to "uses" to form a flag key, so callers pass names such as forest, city or
     * house.
     */
    static String track(String name, int downloads, int popularity, String pack, String cont) {
        return "{\"trackname\":\"" + name + "\",\"contdetails\":\"" + cont + "\",\"interdetails\":\"\",\"username\":\"u\","
                + "\"description\":\"d\",\"numberdownloads\":" + downloads + ",\"popularityrating\":" + popularity
                + ",\"usesbeach\":false,\"usescity\":false,\"usesforest\":false,\"useshouse\":false,\"usesmeditation\":false,"
                + "\"usescountry\":false,\"usesinstrumental\":false,\"usescustom\":false,\"uses" + pack + "\":true}";
    }

    static List<Object> gridItems(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.trackList);
        List<Object> items = new ArrayList<>();
        // Reads adapter items rather than child views, so tracks scrolled out of sight are
        // included.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) items.add(grid.getAdapter().getItem(i));
        return items;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected class before building it, so a wrong screen
        // fails here instead of at a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String dialogText() {
        // Returns null when no dialog has been shown or the latest one has no tvMessage; the
        // latest dialog is returned even if it was dismissed.
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        return message == null ? null : message.getText().toString();
    }

    static void click(Activity activity, int text) {
        click(activity.getWindow().getDecorView(), string(text));
    }

    /** Clicks the view showing the text (or its clickable parent). */
    static boolean click(View view, String text) {
        // contentEquals compares characters, so styled text still matches; the search is
        // depth-first and stops at the first view whose click is handled.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable()) view = (View) view.getParent();
            return view.performClick();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    static void select(Activity activity, String item) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        // Every matching position is selected in turn, so the last equal entry wins; the idle lets
        // the posted selection callback run.
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A tab's cards in the order they were dealt to its columns. */
    private List<TrackView> cards(int scroll) {
        // The scroll view holds one child whose first child is a row of column containers, each
        // holding that column's cards.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) market.findViewById(scroll)).getChildAt(0)).getChildAt(0);
        List<TrackView> out = new ArrayList<>();
        // Pass i takes card i from each column in turn and stops at the first pass that adds
        // nothing. For example, columns [Last, Second] and [Mine, First] give Last, Mine, Second,
        // First.
        for (int i = 0; ; i++) {
            int before = out.size();
            for (int c = 0; c < row.getChildCount(); c++)
                if (i < ((ViewGroup) row.getChildAt(c)).getChildCount()) out.add((TrackView) ((ViewGroup) row.getChildAt(c)).getChildAt(i));
            if (out.size() == before) return out;
        }
    }

    static List<String> names(List<TrackView> cards) {
        List<String> out = new ArrayList<>();
        for (TrackView c : cards) out.add(c.getTrackName());
        return out;
    }
}
