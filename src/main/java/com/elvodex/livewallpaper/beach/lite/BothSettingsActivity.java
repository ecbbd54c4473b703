/*
 * Shows the settings screen from the both_settings XML and keeps three scene modes from being used
 * together: auto pan, scene section lock and lock-center. Only the active mode's control is left
 * enabled. The activity listens to the default shared preferences from onCreate until onDestroy.
 * It logs auto pan and scene lock changes and lock-center clicks as analytics events through
 * FlurryUtils, whose session runs from onStart to onStop.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.livewallpaper.tools.FlurryUtils;

import java.util.HashMap;
import java.util.Map;

public class BothSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
	private ListPreference mAutoPanPref = null;
	private ListPreference mSceneSectionLockPref = null;
	private CheckBoxPreference mCenterEverythingPref = null;
	
	@Override
    protected void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);
        
    	setTitle(String.format(getString(R.string.settings_title),
    							getString(R.string.app_name)));
        
        addPreferencesFromResource(R.xml.both_settings);
        
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        PreferenceScreen prefScreen = (PreferenceScreen) findPreference("both_settings_root");

    	// These keys must match the XML resource, since handleDisabledPrefs calls methods on all
    	// three fields.
    	mAutoPanPref = (ListPreference) prefScreen.findPreference("auto_pan");
    	mSceneSectionLockPref = (ListPreference) prefScreen.findPreference("scene_section_lock");
    	mCenterEverythingPref = (CheckBoxPreference) prefScreen.findPreference("lock_center");
    }  
	
	@Override
	public void onBackPressed() {
		this.finish();
		// Passing 0 for both animations closes the screen without a transition.
		overridePendingTransition(0, 0);
	}	
	
	private void handleDisabledPrefs() {
		// Checks run in priority order. If auto pan is on, the other two are disabled even when
		// their own values are also set. With none active, all three stay editable.
		if (Prefs.isAutoPanEnabled()) {
	    	mAutoPanPref.setEnabled(true);
	    	mSceneSectionLockPref.setEnabled(false);
	    	mCenterEverythingPref.setEnabled(false);
		}
		else if (Prefs.isSceneSectionLockEnabled()) {
	    	mAutoPanPref.setEnabled(false);
	    	mSceneSectionLockPref.setEnabled(true);
	    	mCenterEverythingPref.setEnabled(false);
		}
		else if (Prefs.getCenterEverythingEnabled()) {
			mAutoPanPref.setEnabled(false);
			mSceneSectionLockPref.setEnabled(false);
			mCenterEverythingPref.setEnabled(true);
		}
		else {
	    	mAutoPanPref.setEnabled(true);
	    	mSceneSectionLockPref.setEnabled(true);
	    	mCenterEverythingPref.setEnabled(true);
		}
	}
	
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	String key = preference.getKey();
    	boolean consumed = false;
    	
    	String function = null;
    	boolean value = false;
    	
    	// Only a lock_center click is logged and reported as handled; every other preference goes
    	// to the superclass.
    	if (key.equals("lock_center")) {
    		function = key;
    		value = Prefs.getCenterEverythingEnabled();
    	}
    	
    	if (function != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("value", value ? "enabled" : "disabled");
			FlurryUtils.logEvent(function, params);
			
    		consumed = true;
    	}
    	else {
    		consumed = super.onPreferenceTreeClick(preferenceScreen, preference);
    	}
    	
    	return consumed;
    }
    
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	if (key.equals("auto_pan")) {
    		final Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getAutoPanValueName());
			FlurryUtils.logEvent(key, mappedInfo);
    	}
    	else if (key.equals("scene_section_lock")) {
    		final Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getSceneSectionLockValueName());
			FlurryUtils.logEvent(key, mappedInfo);
    	}

    	// Runs for every changed key, not just the logged ones, so the enabled states follow any
    	// preference edit.
    	handleDisabledPrefs();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Refreshes the enabled states when the screen returns to the foreground, since
    	// preferences may have changed while it was hidden.
    	handleDisabledPrefs();
    }
    
	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryUtils.onStartSession(BothSettingsActivity.this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryUtils.onEndSession(BothSettingsActivity.this);
	}
	
	@Override
	protected void onDestroy() {
	    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	    super.onDestroy();
	}

}
