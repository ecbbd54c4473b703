/*
 * Wires the layout's three buttons in onCreate to three separate actions. Nothing is kept between
 * clicks, so each tap acts on its own.
 */
package com.elvodex.livewallpaper.nook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elvodex.livewallpaper.beach.lite.LaunchActivity;
import com.elvodex.livewallpaper.beach.lite.Prefs;
import com.elvodex.livewallpaper.beach.lite.R;

/**
 * Start screen of the bn SKU: instructions, and buttons that open the wallpaper menu, open this
 * wallpaper's settings or close.
 */
public class NookMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the three button ids used below; otherwise findViewById returns
        // null and onCreate throws.
        setContentView(R.layout.nook_main);

        findViewById(R.id.nook_main_open_wallpaper_menu_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The intent may name an activity this device lacks. The catch turns that case
                    // into a long toast instead of a crash.
                    startActivity(LaunchActivity.getLwPickerOrPreviewIntent(NookMain.this));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(NookMain.this, "No wallpaper menu was found on this device", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.nook_main_open_this_lw_settings_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An explicit intent to this app's own Prefs class, so no lookup of other apps is
                // involved.
                startActivity(new Intent(NookMain.this, Prefs.class));
            }
        });
        findViewById(R.id.nook_main_close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
