/*
 * Tests the premium upgrade flow and checks the premium flag in Global with the upgrade menu item
 * after each step. One test follows an unpaid user through the confirm dialog and the purchase
 * screen started for a result. Under Robolectric that screen cancels, and the test hands the
 * result back to the main activity by hand. The other test marks premium as owned before start so
 * the inventory query finds it.
 */
package com.calrotia.sleepambience;

import android.app.Activity;
import android.view.MenuItem;

import com.android.vending.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.calrotia.sleepambience.SettingsJobsTest.answer;
import static com.calrotia.sleepambience.SettingsJobsTest.menu;
import static com.calrotia.sleepambience.SettingsJobsTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: premium (the upgrade item, the purchase screen, the inventory query at start); its gates are tested with their jobs. */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    @Before
    public void reset() {
        // The flag is static and outlives each activity, so a test that turned premium on would
        // leak it into the next test without this reset.
        Global.ambienceEnabled = false;
    }

    @Test
    public void upgradeForUnpaidUserEndsUnpaidThroughThePurchaseScreen() {
        MainActivity main = startMain(false).get();
        MenuItem upgrade = menu(main).findItem(R.id.ab_premium_upgrade);
        assertTrue(upgrade.isVisible());
        shadowOf(main).clickMenuItem(R.id.ab_premium_upgrade);
        // The right button of the upgrade dialog is the one that leads on to the purchase screen,
        // which the next line picks up as a started-for-result intent.
        answer(R.string.upgrade_premium_message, R.id.buttonRight);
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BillingPurchaseHelper.class.getName(), forResult.intent.getComponent().getClassName());
        // Built from the exact intent main sent. In this environment it finishes at once with
        // RESULT_CANCELED and an error toast, which the three assertions below pin down.
        BillingPurchaseHelper purchase = Robolectric.buildActivity(BillingPurchaseHelper.class, forResult.intent).setup().get();
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error making purchase"));
        // Robolectric does not route results between activities, so the cancelled code is fed to
        // main here. The flag must stay false and the upgrade item must stay visible.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(purchase).getResultCode(), null);
        assertFalse(Global.ambienceEnabled);
        assertTrue(upgrade.isVisible());
    }

    @Test
    public void ownedPremiumIsFoundAtStartAndHidesTheUpgradeItem() {
        // Set before the launcher is built, because the owned item is only seen by the inventory
        // query that runs at start.
        IabHelper.setOwnedForTest("premium");
        MainActivity main = startMain(false).get();
        assertTrue(Global.ambienceEnabled);
        assertFalse(menu(main).findItem(R.id.ab_premium_upgrade).isVisible());
    }
}
