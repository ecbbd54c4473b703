/*
 * Checks that an analytics event reaches the Android log under the FlurryAgent tag, and that crash
 * reporting is running once Robolectric has started the application.
 */
package com.elvodex.livewallpaper.tools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsReachTheLogWithSkuAndUpgradeState() {
        // The map passed in is empty, so the sku and upgrade_pro pairs asserted below must be
        // added on the way. FlurryAgent here writes events only while event logging is on.
        FlurryUtils.logEvent("btn_close_lite_settings_pressed", new HashMap<String, String>());
        String logged = ShadowLog.getLogsForTag("FlurryAgent").toString();
        assertTrue(logged, logged.contains("event btn_close_lite_settings_pressed"));
        assertTrue(logged, logged.contains("sku=mk"));
        assertTrue(logged, logged.contains("upgrade_pro=NO"));
    }

    @Test
    public void crashReportingIsStartedWithTheApplication() {
        // No init call is made in this test, so the reporter has to come from the application that
        // Robolectric starts.
        assertNotNull(ACRA.getErrorReporter());
    }
}
