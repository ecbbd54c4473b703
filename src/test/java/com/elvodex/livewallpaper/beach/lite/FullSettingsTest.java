/*
 * Robolectric tests of the Prefs activity. Without an upgrade record, it finishes during setup and
 * starts SettingsActivity. After a purchase is recorded through ResponseHandler, it shows every
 * setting. A loop over LISTS checks each list setting's analytics line, and clicks check the
 * toggle's log entry and the intents of two button rows.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FullSettingsTest {
    /**
     * Each row holds a preference key, a value to set, the logged event name and the expected
     * value label. The first row's key and event name differ, so both are kept.
     */
    private static final String[][] LISTS = {
        { "amount", "9", "cloud_amount", "Many" },
        { "dolphin_pack_amount", "3", "dolphin_pack_amount", "Many" },
        { "seagull_pack_amount", "0", "seagull_pack_amount", "None" },
        { "cloud_speed", "2500", "cloud_speed", "Fast" },
        { "wave_speed_v2_0", "0", "wave_speed_v2_0", "Slow" },
        { "boat_types", "-1", "boat_types", "No boats" },
        { "color_filter", "1", "color_filter", "Night" },
    };

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void liteUsersAreSentToTheLiteSettings() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        // isFinishing is already true after setup, so the redirect happens during creation.
        assertTrue(prefs.isFinishing());
        Intent next = shadowOf(prefs).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A tap on the preference's row. */
    private static void click(PreferenceScreen root, Preference preference) {
        // Called through reflection, passing the root screen as a real tap would.
        ReflectionHelpers.callInstanceMethod(preference, "performClick",
                ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, root));
    }

    private static boolean logged(String event, String value) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            // A match needs the message to start with the event name and also contain the value
            // label.
            if (item.msg.startsWith(event) && item.msg.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @Test
    public void upgradedUsersSeeEverySettingAndEachChangeIsLogged() {
        // Recording the purchase before the activity is built is what makes Prefs show the full
        // screen instead of redirecting.
        ResponseHandler.purchaseResponse(app, Consts.PurchaseState.PURCHASED, Consts.INAPP_ITEM_UPGRADE, "order-1", 1L, null);
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        PreferenceScreen root = (PreferenceScreen) prefs.findPreference("settings_root");

        for (String[] list : LISTS) {
            ((ListPreference) prefs.findPreference(list[0])).setValue(list[1]);
            assertTrue(list[0], logged("event " + list[2] + " ", "value=" + list[3]));
        }
        click(root, prefs.findPreference("enable_black_out"));
        assertTrue(logged("event black_out_effect ", "value=enabled"));

        click(root, prefs.findPreference("both_settings_button"));
        assertEquals(BothSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(root, prefs.findPreference("get_more_live_wallpapers_button"));
        // The row opens the URL from its string resource. The started intent is read from the
        // application's shadow, not the activity's.
        assertEquals(prefs.getString(R.string.get_more_live_wallpapers_url), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
