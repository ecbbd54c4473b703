/*
 * Drives the auto-pan helper frame by frame on the fast setting. It checks that the offset sweeps
 * the full 0 to 1 range and reverses exactly twice in 1000 frames. The timing flag is static, so
 * the @After hook restores it for later tests.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.elvodex.livewallpaper.tools.Timing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoPanHelperTest {

    @After
    public void restoreTiming() {
        Timing.USE_SMOOTHER_ANIMATIONS = true;
    }

    @Test
    public void sweepsAndTurnsAtEachEnd() {
        // One draw-delay unit a frame.
        Timing.USE_SMOOTHER_ANIMATIONS = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("auto_pan", String.valueOf(Prefs.AP_FAST)).commit();
        AutoPanHelper helper = new AutoPanHelper(AutoPanHelper.TYPE_LINEAR_STRAFE);
        // The pref is written first and then announced, so the helper reads the new value in its
        // change callback.
        helper.onPreferenceChanged("auto_pan");
        assertTrue(helper.isEnabled());

        float min = 1f;
        float max = 0f;
        int turns = 0;
        float previous = helper.xOffset;
        float step = 0f;
        for (int frame = 0; frame < 1000; frame++) {
            helper.updateOffsets();
            float delta = helper.xOffset - previous;
            // A sign change between this delta and the last nonzero one counts as a turn. Zero
            // deltas, such as a pause at an end, leave step unchanged, so they neither count as a
            // turn nor hide one.
            if (delta * step < 0) {
                turns++;
            }
            if (delta != 0) {
                step = delta;
            }
            previous = helper.xOffset;
            min = Math.min(min, helper.xOffset);
            max = Math.max(max, helper.xOffset);
        }
        assertEquals(0f, min, 0f);
        assertEquals(1f, max, 0f);
        assertEquals(2, turns);
    }
}
