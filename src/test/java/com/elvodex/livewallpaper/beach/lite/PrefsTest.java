/*
 * Checks how Prefs reads stored settings. In the lite state several getters return fixed values
 * whatever is stored; after an upgrade purchase is reported through ResponseHandler, they return
 * the stored ones. It also covers finding a display name by its value in paired arrays, scene
 * section lock offsets, and wave speed in milliseconds before and after the upgrade. Values go
 * into the default SharedPreferences as strings.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so the very next Prefs call sees the value.
     */
    private void put(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /**
     * Reports the upgrade item as PURCHASED, which is what moves Prefs off its lite values in the
     * checks that follow.
     */
    private void upgrade() {
        ResponseHandler.purchaseResponse(app, Consts.PurchaseState.PURCHASED, Consts.INAPP_ITEM_UPGRADE, "order-1", 1L, null);
    }

    @Test
    public void liteKeepsItsDefaultsAndTheUpgradeReadsStoredValues() {
        put("amount", "9");
        put("dolphin_pack_amount", "3");
        put("cloud_speed", "2500");
        put("boat_types", "-1");
        put("color_filter", "1");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_black_out", true).commit();

        // Lite values: 9 stored clouds read as 3, 3 dolphin packs as 1, speed 2500 as 5000, boat
        // -1 as 0, filter 1 as -1, and blackout stays off.
        assertEquals(3, Prefs.getCloudCount(app));
        assertEquals(1, Prefs.getDolphinPackCount(app));
        assertEquals(5000, Prefs.getCloudSpeed(app));
        assertEquals(0, Prefs.getSelectedBoatType(app));
        assertEquals(-1, Prefs.getColorFilterValue(app));
        assertFalse(Prefs.getBlackoutEnabled(app));

        upgrade();
        assertEquals(9, Prefs.getCloudCount(app));
        assertEquals(3, Prefs.getDolphinPackCount(app));
        assertEquals(2500, Prefs.getCloudSpeed(app));
        assertEquals(-1, Prefs.getSelectedBoatType(app));
        assertEquals(1, Prefs.getColorFilterValue(app));
        // Filter value 1 yields 0, 0, 1/255: it lands in the last channel, scaled by 1/255.
        assertArrayEquals(new float[] { 0f, 0f, 1f / 255f }, Prefs.getColorFilterRGB(app), 0.0001f);
        assertTrue(Prefs.getBlackoutEnabled(app));
    }

    @Test
    public void namesAreLookedUpByValue() {
        // The name is found by the value's position in the values array, so two value arrays can
        // share one names array; a value missing from the array gives an empty string.
        assertEquals("Some", Prefs.getNameFromArrayValues(R.array.count_names, R.array.count_values, "6"));
        assertEquals("Some", Prefs.getNameFromArrayValues(R.array.count_names, R.array.dolphin_pack_count_values, "2"));
        assertEquals("", Prefs.getNameFromArrayValues(R.array.count_names, R.array.count_values, "7"));
    }

    @Test
    public void sectionLockOffsets() {
        // With nothing stored the lock is off and the offset is 0.5; left, centre and right then
        // map to 0, 0.5 and 1. These getters take no context.
        assertFalse(Prefs.isSceneSectionLockEnabled());
        assertEquals(0.5f, Prefs.getSceneSectionLockOffset(), 0f);
        put("scene_section_lock", String.valueOf(Prefs.SSL_LEFT));
        assertEquals(0f, Prefs.getSceneSectionLockOffset(), 0f);
        put("scene_section_lock", String.valueOf(Prefs.SSL_CENTER));
        assertEquals(0.5f, Prefs.getSceneSectionLockOffset(), 0f);
        put("scene_section_lock", String.valueOf(Prefs.SSL_RIGHT));
        assertEquals(1f, Prefs.getSceneSectionLockOffset(), 0f);
        assertTrue(Prefs.isSceneSectionLockEnabled());
    }

    @Test
    public void waveSpeeds() {
        put("wave_speed_v2_0", "0");
        // Stored 0 reads as 111 ms in lite and 142 ms once upgraded; stored 2 reads as 90 ms, and
        // that speed is named Fast.
        assertEquals(111, Prefs.getWaveSpeedMs(app));
        upgrade();
        assertEquals(142, Prefs.getWaveSpeedMs(app));
        put("wave_speed_v2_0", "2");
        assertEquals(90, Prefs.getWaveSpeedMs(app));
        assertEquals("Fast", Prefs.getWaveSpeedName());
    }
}
