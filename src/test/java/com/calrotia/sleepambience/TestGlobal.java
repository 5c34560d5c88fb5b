package com.calrotia.sleepambience;

import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.IabHelper;
import com.parse.ParseReset;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The host's setup: Robolectric creates this in place of Global for every test. */
public class TestGlobal extends Global {
    @Override
    public void onCreate() {
        // As on a device, the manifest's permissions are granted at install (targetSdk 22).
        try {
            shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ParseReset.destroy();
        // Like Parse, support-v4's broadcast manager outlives the test: start each with a new one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        IabHelper.setOwnedForTest();
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        super.onCreate();
    }
}
