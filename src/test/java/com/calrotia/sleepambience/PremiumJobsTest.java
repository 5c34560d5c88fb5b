package com.calrotia.sleepambience;

import android.app.Activity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.android.vending.billing.IabHelper;
import com.calrotia.sleepambience.creation.CustomSoundAdd;
import com.calrotia.sleepambience.creation.CustomSoundsFragment;
import com.calrotia.sleepambience.creation.EditNew;
import com.calrotia.sleepambience.creation.SoundsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calrotia.sleepambience.SettingsJobsTest.answer;
import static com.calrotia.sleepambience.SettingsJobsTest.button;
import static com.calrotia.sleepambience.SettingsJobsTest.idle;
import static com.calrotia.sleepambience.SettingsJobsTest.menu;
import static com.calrotia.sleepambience.SettingsJobsTest.next;
import static com.calrotia.sleepambience.SettingsJobsTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: premium (the upgrade item, the purchase screen, the inventory query at start) and its gates. */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    @Before
    public void reset() {
        Global.ambienceEnabled = false;
    }

    @Test
    public void upgradeForUnpaidUserEndsUnpaidThroughThePurchaseScreen() {
        MainActivity main = startMain(false).get();
        MenuItem upgrade = menu(main).findItem(R.id.ab_premium_upgrade);
        assertTrue(upgrade.isVisible());
        shadowOf(main).clickMenuItem(R.id.ab_premium_upgrade);
        answer(R.string.upgrade_premium_message, R.id.buttonRight);
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BillingPurchaseHelper.class.getName(), forResult.intent.getComponent().getClassName());
        BillingPurchaseHelper purchase = Robolectric.buildActivity(BillingPurchaseHelper.class, forResult.intent).setup().get();
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error making purchase"));
        shadowOf(main).receiveResult(forResult.intent, shadowOf(purchase).getResultCode(), null);
        assertFalse(Global.ambienceEnabled);
        assertTrue(upgrade.isVisible());
    }

    @Test
    public void ownedPremiumIsFoundAtStartAndHidesTheUpgradeItem() {
        IabHelper.setOwnedForTest("premium");
        MainActivity main = startMain(false).get();
        assertTrue(Global.ambienceEnabled);
        assertFalse(menu(main).findItem(R.id.ab_premium_upgrade).isVisible());
    }

    /** Opens the custom tab's add button from the create screen. */
    private static SoundsActivity tapAddCustomSound() {
        MainActivity main = startMain(false).get();
        shadowOf(main).clickMenuItem(R.id.ab_create_track);
        EditNew editNew = next(main, EditNew.class).get();
        editNew.findViewById(R.id.bBackground).performClick();
        SoundsActivity sounds = next(editNew, SoundsActivity.class).get();
        ((ViewGroup) ((ViewGroup) sounds.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(7).performClick();
        idle(1000);
        for (Object f : sounds.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomSoundsFragment) {
                GridView grid = ((CustomSoundsFragment) f).getView().findViewById(R.id.gvSounds);
                grid.performItemClick(null, grid.getCount() - 1, 0);
            }
        }
        idle(1000);
        return sounds;
    }

    @Test
    public void customSoundAddIsPremiumOnly() {
        SoundsActivity sounds = tapAddCustomSound();
        answer(R.string.custom_sound_requires_premium, R.id.buttonLeft);
        assertNull(shadowOf(sounds).getNextStartedActivity());

        IabHelper.setOwnedForTest("premium");
        sounds = tapAddCustomSound();
        assertEquals(CustomSoundAdd.class.getName(), shadowOf(sounds).getNextStartedActivity().getComponent().getClassName());
    }

    /** Asks the random-track panel for a track with a minimum of 5 downloads. */
    private static RandomTrack askFilteredRandomTrack() {
        MainActivity main = startMain(false).get();
        button(main, R.string.random_track).performClick();
        RandomTrack random = next(main, RandomTrack.class).get();
        ((EditText) random.findViewById(R.id.etMinDownloads)).setText("5");
        button(random, R.string.get_track).performClick();
        return random;
    }

    @Test
    public void randomTrackFiltersArePremiumOnly() throws Exception {
        askFilteredRandomTrack();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        answer(R.string.filtering_requires_premium, R.id.buttonLeft);

        IabHelper.setOwnedForTest("premium");
        RandomTrack random = askFilteredRandomTrack();
        TestSupport.waitFor(() -> random.preferences.getInt("filter_min_downloads_random", 0) == 5);
    }
}
