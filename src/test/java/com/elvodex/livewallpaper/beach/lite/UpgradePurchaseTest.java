package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvodex.billing.AESObfuscator;
import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradePurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getFullVersionGoesThroughBillingAndComesBackUnpaid() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.button_full_version).performClick();
        // Idling runs whatever the click posted, so nothing pending is left unchecked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Prefs.isLite(app));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void purchaseUpgradesTheAppAndRefundLocksItAgain() {
        // The controller is kept so the screen can be taken through pause, stop and destroy at the
        // end.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = controller.get();

        // What the Play service reports once the user has paid.
        ResponseHandler.purchaseResponse(app, Consts.PurchaseState.PURCHASED, Consts.INAPP_ITEM_UPGRADE, "order-1", 1L, null);
        // Idling runs any work the response posted before the toast and the started activity are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Prefs.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(InAppUtils.verifiedAppUpgrade(app));
        assertFalse(Prefs.isLite(app));

        AESObfuscator.reset();
        assertTrue(InAppUtils.verifiedAppUpgrade(app));

        // Same order id with a later purchase time, 2 against 1.
        ResponseHandler.purchaseResponse(app, Consts.PurchaseState.REFUNDED, Consts.INAPP_ITEM_UPGRADE, "order-1", 2L, null);
        assertTrue(Prefs.isLite(app));
        // Completes the screen's lifecycle before the test ends.
        controller.pause().stop().destroy();
    }
}
