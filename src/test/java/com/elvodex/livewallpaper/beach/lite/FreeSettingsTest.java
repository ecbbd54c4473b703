/*
 * Checks on the BothSettingsActivity screen that auto-pan, scene section lock and lock centre
 * exclude one another. Turning one on disables the other two, and all three are enabled while none
 * is on. It also expects the auto-pan change to be logged under the FlurryAgent tag with its
 * label.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FreeSettingsTest {

    @SuppressWarnings("deprecation")
    private static boolean[] enabled(BothSettingsActivity screen) {
        Preference autoPan = screen.findPreference("auto_pan");
        Preference lock = screen.findPreference("scene_section_lock");
        Preference center = screen.findPreference("lock_center");
        return new boolean[] { autoPan.isEnabled(), lock.isEnabled(), center.isEnabled() };
    }

    private static void assertEnabled(BothSettingsActivity screen, boolean autoPan, boolean lock, boolean center) {
        boolean[] actual = enabled(screen);
        assertEquals(autoPan, actual[0]);
        assertEquals(lock, actual[1]);
        assertEquals(center, actual[2]);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void autoPanSectionLockAndCenterStayExclusive() {
        // setup() takes the activity through creation, so the preferences exist before they are
        // looked up.
        BothSettingsActivity screen = Robolectric.buildActivity(BothSettingsActivity.class).setup().get();
        ListPreference autoPan = (ListPreference) screen.findPreference("auto_pan");
        ListPreference lock = (ListPreference) screen.findPreference("scene_section_lock");
        CheckBoxPreference center = (CheckBoxPreference) screen.findPreference("lock_center");
        assertEnabled(screen, true, true, true);

        autoPan.setValue(String.valueOf(Prefs.AP_MEDIUM));
        assertEnabled(screen, true, false, false);
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("value=Medium"));

        // Each option is cleared before the next one is set, so every step starts with only one
        // option on.
        autoPan.setValue(String.valueOf(Prefs.AP_OFF));
        lock.setValue(String.valueOf(Prefs.SSL_RIGHT));
        assertEnabled(screen, false, true, false);

        lock.setValue(String.valueOf(Prefs.SSL_OFF));
        center.setChecked(true);
        assertEnabled(screen, false, false, true);
        // With lock centre checked, Prefs also reports auto-pan and the section lock as off, so
        // the stored values agree with the disabled rows.
        assertFalse(Prefs.isAutoPanEnabled() || Prefs.isSceneSectionLockEnabled());
    }
}
