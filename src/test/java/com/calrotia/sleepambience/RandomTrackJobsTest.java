/*
 * Drives the random track panel against a live Parse Server through shared helpers that seed and
 * clear the trackentity class. Each test opens a fresh main activity, opens the panel from it and
 * presses the get-track button. A pick makes the panel finish and start the player with the
 * isRandomTrack extra. Tests cover adding a pick, adding a pick that vanished meanwhile, the
 * premium gate on filters, and how filters pick from the seeded tracks.
 */
package com.calrotia.sleepambience;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calrotia.sleepambience.MarketJobsTest.*;
import static com.calrotia.sleepambience.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The random track panel, against the local Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class RandomTrackJobsTest {
    /**
     * Set by openPanel so that a test can inspect the grid of the main activity that launched the
     * panel.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The random pick draws from every track on the server, so tracks left by other tests must
        // be removed first.
        clearTracks();
    }

    @Test
    public void randomPickPlaysAndAdds() throws Exception {
        seed("Lucky", 0, 0, "forest", "rainstorm,50");
        RandomTrack panel = openPanel();
        click(panel, R.string.get_track);
        PlayingDialog player = played(panel);
        assertEquals("Lucky", ((TextView) player.findViewById(R.id.tvTrackName)).getText().toString());
        View add = player.findViewById(R.id.ivAdd);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Adding goes to the server, so the test polls until the confirmation toast appears
        // instead of asserting at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains(string(R.string.track_added)));
        assertTrue(gridItems(main).contains("Lucky"));
        ParseQuery<ParseObject> byName = ParseQuery.getQuery("trackentity").whereEqualTo("trackname", "Lucky");
        // The server counters are written asynchronously, so this polls. 100 / 7 is integer
        // division in Java and evaluates to 14, the rating expected after one add.
        waitFor(() -> byName.getFirst().getInt("popularityrating") == 100 / 7);
        assertEquals(1, byName.getFirst().getInt("numberdownloads"));

        // A pick removed from the market before it is added is reported, and not added
        clearTracks();
        seed("Gone", 0, 0, "forest", "rainstorm,50");
        panel = openPanel();
        click(panel, R.string.get_track);
        player = played(panel);
        // Deletes the pick after it is shown but before Add is pressed, so the add runs against a
        // track that is gone.
        clearTracks();
        player.findViewById(R.id.ivAdd).performClick();
        waitFor(() -> string(R.string.track_market_error).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the player closes as well as showing the error toast, and the track never
        // reaches the grid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gridItems(main).contains("Gone"));
    }

    @Test
    public void filtersNeedPremium() throws Exception {
        // An unpaid user who toggles a pack and sets a minimum gets the premium dialog. Dismissing
        // it with the left button restores the defaults: forest's marker invisible and the minimum
        // back to "0". The panel stays open.
        RandomTrack panel = openPanel();
        ((View) panel.findViewById(R.id.xForest).getParent()).performClick();
        ((EditText) panel.findViewById(R.id.etMinDownloads)).setText("3");
        click(panel, R.string.get_track);
        waitFor(() -> string(R.string.filtering_requires_premium).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLeft).performClick();
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.xForest).getVisibility());
        assertEquals("0", ((EditText) panel.findViewById(R.id.etMinDownloads)).getText().toString());
        assertFalse(panel.isFinishing());
    }

    @Test
    public void premiumFiltersAndTheirChecks() throws Exception {
        seed("Forest 5", 5, 0, "forest", "rainstorm,50");
        seed("City 5", 5, 0, "city", "campfire,40");
        seed("City 1", 1, 0, "city", "rainstorm,50");
        IabHelper.setOwnedForTest("premium");
        RandomTrack panel = openPanel();
        assertTrue(Global.ambienceEnabled);
        EditText min = (EditText) panel.findViewById(R.id.etMinDownloads);
        // A single space and a value above Integer.MAX_VALUE (2147483647) must both be refused
        // with the same toast.
        for (String rejected : new String[] {" ", "99999999999"}) { // blank, or more than an int holds
            // Clears earlier toasts so that each wait sees the toast of this attempt, not one left
            // from the previous value.
            ShadowToast.reset();
            min.setText(rejected);
            click(panel, R.string.get_track);
            waitFor(() -> string(R.string.enter_min_downloads).equals(ShadowToast.getTextOfLatestToast()));
        }
        min.setText("3");
        int[] packs = {R.id.xHouse, R.id.xCity, R.id.xForest, R.id.xMeditation, R.id.xBeach, R.id.xCountry, R.id.xInstrumental};
        // Clicking each pack row once leaves none chosen, which the select_pack dialog then
        // reports.
        for (int pack : packs) ((View) panel.findViewById(pack).getParent()).performClick();
        click(panel, R.string.get_track);
        waitFor(() -> string(R.string.select_pack).equals(dialogText()));
        // Re-chooses every pack except forest. With a minimum of 3, Forest 5 drops out by pack and
        // City 1 by its count of 1, leaving City 5 as the single match the toast announces.
        for (int pack : packs) if (pack != R.id.xForest) ((View) panel.findViewById(pack).getParent()).performClick();
        click(panel, R.string.get_track);
        assertEquals("City 5", ((TextView) played(panel).findViewById(R.id.tvTrackName)).getText().toString());
        assertTrue(ShadowToast.showedToast(string(R.string.selecting_from) + " 1 " + string(R.string.matching_tracks)));
    }

    /**
     * Stores the new main in the field, opens the panel through the button labelled random_track,
     * then builds the activity that main started.
     */
    private RandomTrack openPanel() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.string.random_track);
        return start(RandomTrack.class, shadowOf(main).getNextStartedActivity());
    }

    private static PlayingDialog played(RandomTrack panel) throws Exception {
        // The panel finishes itself once a track is picked, so its finishing marks that the player
        // intent has been started.
        waitFor(panel::isFinishing);
        Intent intent = shadowOf(panel).getNextStartedActivity();
        // The extra tells the player the track came from the random panel. The Add button checked
        // in the tests relies on it.
        assertTrue(intent.getBooleanExtra("isRandomTrack", false));
        return start(PlayingDialog.class, intent);
    }
}
