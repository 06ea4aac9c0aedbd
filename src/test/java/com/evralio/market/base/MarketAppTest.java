/*
 * Checks what application start leaves in place. That covers the instance held by MarketApp and
 * AppPrefs, the process-started flag, AppContext's package name, version code, app name and
 * channel, and an initialised Fresco pipeline.
 */
package com.evralio.market.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evralio.framework.app.AppContext;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketAppTest {

    @Test
    public void applicationStartSetsAppFieldsAndImagePipeline() {
        // Robolectric supplies TestMarketApp here, a subclass of MarketApp, so the cast holds.
        MarketApp app = (MarketApp) RuntimeEnvironment.getApplication();
        assertSame(app, MarketApp.getInstance());
        assertSame(app, AppPrefs.getAppContext());
        assertTrue(app.isProcessStarted());
        assertEquals("com.yyp.market", AppContext.packageName);
        assertEquals(1, AppContext.versionCode);
        assertEquals("应用市场", AppContext.appName);
        assertEquals("market", AppContext.getChannel());
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(Fresco.getImagePipeline());
    }
}
