/*
 * Checks ResourceManager's screen-shape classification. Building it with the application fills
 * static fields from the configured display. typeOf then overwrites the static width and height to
 * classify any size. Both runs use Robolectric qualifiers for a 360 by 640 dp screen at xxhdpi, in
 * portrait and in landscape.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    /**
     * Writes the shared static fields directly, so every later ResourceManager reader in the test
     * sees these sizes.
     */
    private static ResourceManager.AR_TYPE typeOf(int width, int height) {
        ResourceManager.screenWidth = width;
        ResourceManager.screenHeight = height;
        return ResourceManager.getDeviceAspectRatioType();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void portraitAspectRatios() {
        new ResourceManager(RuntimeEnvironment.getApplication());
        assertTrue(ResourceManager.isPortrait());
        // 640 dp at xxhdpi, three pixels per dp, is 1920 pixels on the longer side.
        assertEquals(1920, ResourceManager.maxDimension);
        // Width-to-height ratios here are 0.5625, 0.75 and 0.6; only 0.6 is classed IDENTICAL.
        assertEquals(ResourceManager.AR_TYPE.WIDER, typeOf(1080, 1920));
        assertEquals(ResourceManager.AR_TYPE.SHORTER, typeOf(600, 800));
        assertEquals(ResourceManager.AR_TYPE.IDENTICAL, typeOf(600, 1000));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void landscapeAspectRatios() {
        new ResourceManager(RuntimeEnvironment.getApplication());
        assertFalse(ResourceManager.isPortrait());
        // The same shapes turned sideways keep their classes in landscape.
        assertEquals(ResourceManager.AR_TYPE.WIDER, typeOf(1920, 1080));
        assertEquals(ResourceManager.AR_TYPE.SHORTER, typeOf(800, 600));
    }
}
