package com.evralio.market.base;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of the manifest's MarketApp: SoLoader has no native library
 * folder under Robolectric, so its test mode goes first, then the app's own start runs.
 */
public class TestMarketApp extends MarketApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
