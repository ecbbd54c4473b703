/*
 * Clicks NookMain's buttons and checks that they open the live wallpaper chooser, open Prefs as
 * the settings screen and close the activity. With Robolectric activity checking on, the chooser
 * intent resolves to nothing. In that case the screen is expected to show a toast instead of
 * throwing.
 */
package com.elvodex.livewallpaper.nook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvodex.livewallpaper.beach.lite.Prefs;
import com.elvodex.livewallpaper.beach.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NookMainTest {

    @Test
    public void buttonsOpenTheWallpaperMenuTheSettingsAndClose() {
        NookMain screen = Robolectric.buildActivity(NookMain.class).setup().get();

        screen.findViewById(R.id.nook_main_open_wallpaper_menu_button).performClick();
        // Only the action is checked, the same action LaunchActivity uses for its preview.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", shadowOf(screen).getNextStartedActivity().getAction());

        screen.findViewById(R.id.nook_main_open_this_lw_settings_button).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Prefs.class.getName(), settings.getComponent().getClassName());

        screen.findViewById(R.id.nook_main_close_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoWallpaperMenuItSaysSoInsteadOfCrashing() {
        // With checking on, starting an intent that nothing resolves throws, so the click must
        // handle that to reach the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NookMain screen = Robolectric.buildActivity(NookMain.class).setup().get();
        screen.findViewById(R.id.nook_main_open_wallpaper_menu_button).performClick();
        assertNotNull(ShadowToast.getLatestToast());
    }
}
