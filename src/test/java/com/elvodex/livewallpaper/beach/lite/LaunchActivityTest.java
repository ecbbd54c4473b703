/*
 * Checks that LaunchActivity starts the system live-wallpaper preview for a result, with
 * CustomWallpaperService as the component, and finishes only once that result comes back. A second
 * case turns on activity checking so the preview intent resolves to nothing. In that case an error
 * dialog is expected to keep the activity open until its positive button is pressed.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void opensThisWallpapersPreviewAndFinishesWhenItReturns() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // setup() has already run the lifecycle through onResume, so the preview request is queued
        // by now; getNextStartedActivityForResult takes it off the queue.
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview.getAction());
        ComponentName component = preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(CustomWallpaperService.class.getName(), component.getClassName());
        assertFalse(activity.isFinishing());

        // The result code is CANCELED, yet finishing is still expected, so a cancelled preview
        // also ends the activity.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoActivityForThePreviewTheErrorDialogKeepsItOpenUntilOk() {
        // With activity checking on, starting an intent that nothing resolves throws, which drives
        // the activity into its error path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
