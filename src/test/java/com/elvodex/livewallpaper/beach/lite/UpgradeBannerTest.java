/*
 * Checks the lite upgrade banner drawn over the wallpaper. In the preview it is one quad in screen
 * pixels; a tap near the bottom opens the store page for the pro package, and a centre tap opens
 * nothing. On the home screen, or once the upgrade purchase is recorded, no banner is drawn and a
 * bottom tap opens nothing.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;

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
public class UpgradeBannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EngineHost host;

    /**
     * awaitFrames(3) waits for three drawn frames, so the counters reflect frames from this host.
     */
    private void show(boolean preview) throws Exception {
        host = new EngineHost(Robolectric.setupService(CustomWallpaperService.class), preview).show().awaitFrames(3);
    }

    /**
     * Every test must call show() first, since tearDown uses host without a null check.
     */
    @After
    public void tearDown() {
        host.engine.onVisibilityChanged(false);
        host.destroy();
    }

    @Test
    public void liteBannerInThePreviewOpensTheStorePage() throws Exception {
        show(true);
        assertEquals(1, GL10StandIn.screenQuadsInLastFrame);

        host.tap(EngineHost.WIDTH / 2f, EngineHost.HEIGHT / 2f);
        assertNull(shadowOf(app).getNextStartedActivity());

        // 20 px above the bottom edge lies in the banner area.
        host.tap(EngineHost.WIDTH / 2f, EngineHost.HEIGHT - 20);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market details URI built from Prefs.PRO_PACKAGE_NAME.
        assertEquals("market://details?id=" + Prefs.PRO_PACKAGE_NAME, store.getDataString());
    }

    @Test
    public void noBannerOnTheHomeScreen() throws Exception {
        show(false);
        assertEquals(0, GL10StandIn.screenQuadsInLastFrame);
        host.tap(EngineHost.WIDTH / 2f, EngineHost.HEIGHT - 20);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noBannerOnceUpgraded() throws Exception {
        // The purchase is recorded before the engine is created.
        ResponseHandler.purchaseResponse(app, Consts.PurchaseState.PURCHASED, Consts.INAPP_ITEM_UPGRADE, "order-1", 1L, null);
        show(true);
        assertEquals(0, GL10StandIn.screenQuadsInLastFrame);
        host.tap(EngineHost.WIDTH / 2f, EngineHost.HEIGHT - 20);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
