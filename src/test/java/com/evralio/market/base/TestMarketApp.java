package com.evralio.market.base;

import com.evralio.market.download.Downloads;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of the manifest's MarketApp: SoLoader has no native library
 * folder under Robolectric, so its test mode goes first, then the app's own start runs. Each test
 * gets a new application, but the app's singletons live in static fields of classes that
 * Robolectric loads once, so they are cleared first, as at a real process start. Robolectric
 * ends each test with onTerminate, where the test's download engine stops, so that none of its
 * threads reaches the next test's application.
 */
public class TestMarketApp extends MarketApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        clear("com.evralio.market.download.DownloadManager", "instance");
        clear("com.evralio.market.data.AppDataManager", "instance");
        clear("com.evralio.market.download.DownloadService", "notifyHandler");
        clear("de.greenrobot.event.EventBus", "defaultInstance");
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        try {
            Downloads.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    private static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
