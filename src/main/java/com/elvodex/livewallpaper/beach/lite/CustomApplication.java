/*
 * Application subclass that publishes itself and a shared Random through static getters, sets up
 * crash reporting through AcraUtils, and registers for shared preference changes, which it
 * ignores.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import com.elvodex.livewallpaper.tools.AcraUtils;

import java.util.Random;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class CustomApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = Prefs.createLogtag("CustomApplication");
	private static Random generator = null;
	private static CustomApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static getters return null until this runs, since instance and generator are only
		// set here.
		instance = this;
		AcraUtils.init();
		generator = new Random();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	public static CustomApplication getApplication() {
		return instance;
	}

	public static Random getGenerator() {
		return generator;
	}

	public static Context getContext() {
		return instance;
	}

	public void unloadApp() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Called from onTerminate to undo the registration made in onCreate.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		unloadApp();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

	public static boolean isDebuggable()  {
    	// True when the FLAG_DEBUGGABLE bit is set; onCreate must already have run, or instance is
    	// null.
    	return 0 != (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }
}
