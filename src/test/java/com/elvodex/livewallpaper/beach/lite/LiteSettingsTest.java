/*
 * Drives the buttons on SettingsActivity and checks where each one leads. Free settings starts
 * BothSettingsActivity. More wallpapers starts an ACTION_VIEW intent for the URL string resource
 * and finishes. Close finishes. Each test builds a fresh activity through open().
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiteSettingsTest {

    /**
     * Runs create, start and resume so the layout's buttons exist before findViewById is called.
     */
    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void freeSettingsOpensTheFreeSettingsScreen() {
        SettingsActivity screen = open();
        screen.findViewById(R.id.button_free_settings).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BothSettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void moreWallpapersOpensTheLinkAndCloses() {
        SettingsActivity screen = open();
        screen.findViewById(R.id.button_more_wallpapers).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The expected URL is read from the same string resource, so the check holds whatever that
        // resource contains.
        assertEquals(screen.getString(R.string.get_more_live_wallpapers_url), next.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeFinishes() {
        SettingsActivity screen = open();
        screen.findViewById(R.id.button_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
