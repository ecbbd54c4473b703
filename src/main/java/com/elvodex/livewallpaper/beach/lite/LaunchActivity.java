/*
 * Sends the user to the system live-wallpaper screen for CustomWallpaperService and closes itself
 * when that screen returns. Builds for the bn SKU go to NookMain instead. On API 16 and later it
 * opens this wallpaper's preview directly. Older releases get the generic chooser, plus a toast
 * telling the user which entry to choose. If launching throws, okToFinish is cleared and an alert
 * is shown instead, whose Ok button finishes the activity. getLwPickerOrPreviewIntent builds the
 * same intent for other callers without launching it.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.elvodex.livewallpaper.nook.NookMain;
import com.elvodex.livewallpaper.tools.FlurryUtils;

public class LaunchActivity extends Activity {

    /**
     * Literal platform action and extra names for the wallpaper-preview intent, used only on API
     * 16 and later.
     */
    private static final String MY_ACTION_CHANGE_LIVE_WALLPAPER = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
    private static final String MY_EXTRA_LIVE_WALLPAPER_COMPONENT = "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";
    private static final Class MAIN_LW_CLASS = CustomWallpaperService.class;

    /**
     * Matched in onActivityResult to recognise the return from the wallpaper screen.
     */
    private int REQUEST_CODE = 1;
    /**
     * Cleared when the launch fails so a later result cannot close the activity while the error
     * alert is up.
     */
    private boolean okToFinish = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // finish() does not end onCreate, but the else branch keeps the wallpaper launch from also
        // running.
        if (Prefs.isBnSku(this)) {
            startActivity(new Intent(this, NookMain.class));
            finish();
        }
        else {
            if (Build.VERSION.SDK_INT >= 16) {
                //Jelly Bean and newer: open the preview of this wallpaper directly
                try {
                    ComponentName baseLiveWallpaperComponentName = new ComponentName(this, MAIN_LW_CLASS);
                    Intent mIntent = new Intent();
                    mIntent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
                    mIntent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT, baseLiveWallpaperComponentName);
                    startActivityForResult(mIntent, REQUEST_CODE);

                } catch (Exception e) {
                    // Any exception from starting the intent, such as no activity handling the
                    // action, ends up here.
                    okToFinish = false;
                    printErrorAlert();
                }
            } else {
                //older versions: use standard chooser intent
                String appName = getResources().getString(R.string.service_name);
                // Two nested big tags enlarge the text twice, and the service name from resources
                // is inserted in italics.
                Spanned toastMessage = Html.fromHtml("<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>.<br/><br/><br/>Choose <i>\"" + appName + "\"</i> to start the live wallpaper.</big></big><br/><br/>");
                Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
                // Anchored to the bottom with a 5-pixel offset on each axis.
                toast.setGravity(Gravity.BOTTOM, 5, 5);
                toast.show();

                try {
                    Intent mIntent = new Intent();
                    mIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivityForResult(mIntent, REQUEST_CODE);

                } catch (Exception e) {
                    okToFinish = false;
                    // Cancelled so the toast does not linger over the error alert.
                    toast.cancel();
                    printErrorAlert();
                }
            }
        }

    }

    /**
     * Same intent choice as onCreate, but the caller must start it and handle failure itself.
     */
    public static Intent getLwPickerOrPreviewIntent(Context context) {
        Intent mIntent = new Intent();
        if (Build.VERSION.SDK_INT >= 16) {
            //Jelly Bean and newer: open the preview of this wallpaper directly
            ComponentName baseLiveWallpaperComponentName = new ComponentName(context, MAIN_LW_CLASS);
            mIntent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
            mIntent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT, baseLiveWallpaperComponentName);

        } else {
            //older versions: use standard chooser intent
            mIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }

        return mIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any result code, so backing out of the wallpaper screen also closes this
        // activity.
        if (requestCode == REQUEST_CODE && okToFinish) {
            finish();
        }
    }

    private void printErrorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Problem Loading Live Wallpaper");
        builder.setMessage("Your device might not support live wallpapers. Check to see if your device supports live wallpapers by doing the following:\n\nHome > Menu > Wallpaper > Live Wallpapers\n");

        // Cancelling with back only dismisses the dialog; only the Ok button calls finish().
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Paired with the session end in onStop so each visible period is one analytics session.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //FLURRY ANALYTICS
        FlurryUtils.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        //FLURRY ANALYTICS
        FlurryUtils.onEndSession(this);
    }
}
