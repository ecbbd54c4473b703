/*
 * Runs CustomWallpaperService's home-screen engine through EngineHost and watches it with
 * real-time sleeps. It draws while visible, eases its horizontal strafe toward the launcher
 * offset, and stops drawing when hidden. With auto pan on, it moves by itself instead of settling
 * on the offset; with a section lock, it holds the locked section whatever offset arrives.
 * Settings are stored before the engine is shown.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import net.rbgrn.opengl.GL10StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WallpaperEngineTest {
    private EngineHost host;

    /**
     * false hosts the home-screen engine rather than the preview; awaitFrames(3) makes sure
     * drawing has started.
     */
    private EngineHost showOnHomeScreen() throws Exception {
        host = new EngineHost(Robolectric.setupService(CustomWallpaperService.class), false).show().awaitFrames(3);
        return host;
    }

    /**
     * commit writes synchronously, so the engine created afterwards reads the value.
     */
    private static void putString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    @After
    public void tearDown() {
        host.engine.onVisibilityChanged(false);
        host.destroy();
    }

    @Test
    public void drawsTheSceneFollowsOffsetsAndStopsWhileHidden() throws Exception {
        showOnHomeScreen();
        long frames = GL10StandIn.framesDrawn;
        Thread.sleep(300);
        assertTrue(GL10StandIn.framesDrawn > frames);
        // sky, ocean, waves, palm, shadow and drink, then clouds and the boat
        assertTrue(GL10StandIn.quadsInLastFrame >= 6);
        // Before any offset arrives the strafe is 0.
        assertEquals(0f, host.strafeX(), 0.0001f);

        // xOffset 0 with a 0.25 step leads to a strafe of 0.25: after 0.5 s it lies strictly
        // between 0 and 0.25, and 2.5 s later it has settled.
        host.engine.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
        Thread.sleep(500);
        float moving = host.strafeX();
        assertTrue(moving > 0f && moving < 0.25f);
        Thread.sleep(2500);
        assertEquals(0.25f, host.strafeX(), 0.0001f);

        host.engine.onVisibilityChanged(false);
        // The 100 ms wait lets a frame already under way finish before the count is taken.
        Thread.sleep(100);
        frames = GL10StandIn.framesDrawn;
        Thread.sleep(300);
        assertEquals(frames, GL10StandIn.framesDrawn);
    }

    @Test
    public void autoPanSweepsByItselfAndIgnoresOffsets() throws Exception {
        putString("auto_pan", String.valueOf(Prefs.AP_FAST));
        showOnHomeScreen();
        float before = host.strafeX();
        host.engine.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
        // Under AP_FAST the strafe changes within 0.3 s and stays inside plus or minus 0.25,
        // rather than easing toward the 0.25 this offset gives without auto pan.
        Thread.sleep(300);
        assertNotEquals(before, host.strafeX(), 0.0001f);
        assertTrue(Math.abs(host.strafeX()) < 0.25f);
    }

    @Test
    public void sectionLockHoldsItsSectionWhateverTheOffset() throws Exception {
        putString("scene_section_lock", String.valueOf(Prefs.SSL_LEFT));
        showOnHomeScreen();
        // Offset 1 is sent, yet SSL_LEFT holds the strafe at 0.25, the value offset 0 settles on.
        host.engine.onOffsetsChanged(1f, 0.5f, 0.25f, 0f, 0, 0);
        Thread.sleep(600);
        assertEquals(0.25f, host.strafeX(), 0.0001f);
    }
}
