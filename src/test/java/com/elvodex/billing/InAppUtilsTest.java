/*
 * Robolectric tests of the stored upgrade record. A purchase written through updateInAppPrefs must
 * verify. Changing the entry under KEY, or the entry under CHECK, must make verifiedAppUpgrade
 * fail. Verification is also expected to pass when the shared key was last derived from other ids.
 * The Az calls must grant the upgrade and then take it back.
 */
package com.elvodex.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppUtilsTest {
    private static final String CHECK = "check_com.elvodex.livewallpaper.beach." + Consts.INAPP_ITEM_UPGRADE;
    private static final String KEY = "key_com.elvodex.livewallpaper.beach." + Consts.INAPP_ITEM_UPGRADE;

    private final Application app = RuntimeEnvironment.getApplication();

    private void purchase() {
        InAppUtils.updateInAppPrefs(app, Consts.PurchaseState.PURCHASED, Consts.INAPP_ITEM_UPGRADE, "order-1", 1L, null);
    }

    @Test
    public void aTamperedRecordDoesNotVerify() {
        purchase();
        assertTrue(InAppUtils.verifiedAppUpgrade(app));
        // The check from this valid record is saved so it can be put back beside a newer record
        // later.
        String check = InAppUtils.getInAppPrefs(app).getString(CHECK, "");

        InAppUtils.getInAppPrefs(app).edit().putString(KEY, "00000000-0000-0000-0000-000000000000").commit();
        assertFalse(InAppUtils.verifiedAppUpgrade(app));

        // A fresh purchase writes a new record; putting the earlier check back pairs it with a
        // record it wasn't made for.
        purchase();
        InAppUtils.getInAppPrefs(app).edit().putString(CHECK, check).commit();
        assertFalse(InAppUtils.verifiedAppUpgrade(app));

        InAppUtils.getInAppPrefs(app).edit().putString(CHECK, "not made by the obfuscator").commit();
        assertFalse(InAppUtils.verifiedAppUpgrade(app));
    }

    @Test
    public void aCipherBuiltFromOtherIdsIsRebuiltAndTheRecordVerifies() {
        purchase();
        // reset plus a constructor call with other ids leaves a key from other inputs in the
        // shared field.
        AESObfuscator.reset();
        new AESObfuscator("another.package", "another device");
        assertTrue(InAppUtils.verifiedAppUpgrade(app));
    }

    @Test
    public void amazonEntitlementIsRecordedAndRevoked() {
        InAppUtils.updateAzInAppPrefs(app, Consts.INAPP_ITEM_UPGRADE);
        assertTrue(InAppUtils.verifiedAppUpgrade(app));
        InAppUtils.removeAzInAppPrefs(app, Consts.INAPP_ITEM_UPGRADE);
        assertFalse(InAppUtils.verifiedAppUpgrade(app));
    }
}
