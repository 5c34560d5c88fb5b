package com.calrotia.sleepambience;

import com.android.vending.billing.IabHelper;
import com.parse.ParseReset;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's setup: Robolectric creates this in place of Global for every test. */
public class TestGlobal extends Global {
    @Override
    public void onCreate() {
        ParseReset.destroy();
        IabHelper.setOwnedForTest();
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        super.onCreate();
    }
}
