/*
 * Sends analytics through FlurryAgent. onStartSession configures the agent (HTTPS, a
 * per-installation user id, a version name and logging flags) before it opens the session, and
 * onEndSession closes it, so the two calls must be paired around the period being measured. Every
 * logged event goes through addBaseEventMapEntries, which stamps the current SKU name and
 * pro-upgrade state onto its parameter map. The public session, event and page-view calls do
 * nothing when isEnabled finds API_KEY null.
 */
package com.elvodex.livewallpaper.tools;

import android.content.Context;
import android.util.Log;

import com.elvodex.livewallpaper.beach.lite.CustomApplication;
import com.elvodex.livewallpaper.beach.lite.Prefs;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtils {
  private static final String LOGTAG = Prefs.createLogtag("FlurryUtils");
  
  private static final String LIVE_API_KEY = "YOUR_FLURRY_API_KEY";
  private static final String TEST_API_KEY = "YOUR_FLURRY_TEST_API_KEY";
  private static final String API_KEY = LIVE_API_KEY;
  
  public static final String BEME_SKU = "sku";
  public static final String BEME_UPGRADE_PRO = "upgrade_pro";
  
  /**
   * Log the start of the session. onStartSession() and onEndSession() must be called for sessions result to be logged.
   */
  public static void onStartSession(Context appContext){
    if(isEnabled()){
      FlurryAgent.setUseHttps(true);
      
      FlurryAgent.setUserId(Installation.id()); 
      
      // The version string joins name and code: for example, name 1.2 and code 12 give "1.2 (12)".
      FlurryAgent.setVersionName(String.format("%s (%s)", Utils.getAppVersionName(Prefs.PACKAGE_NAME), Utils.getAppVersionCode(Prefs.PACKAGE_NAME)));
      FlurryAgent.setLogEvents(true);
      FlurryAgent.setLogEnabled(false); //Debug logging
      FlurryAgent.setLogLevel(Log.VERBOSE); //Debug logging
      FlurryAgent.onStartSession(appContext, API_KEY);
    }
  }
  
  /**
   * Log the end of the session. onStartSession() and onEndSession() must be called for sessions result to be logged.
   */
  public static void onEndSession(Context appContext){
    if(isEnabled())
      FlurryAgent.onEndSession(appContext);
  }

  /**
   * Passes a fresh mutable map so the base entries can be added even when the caller has no
   * parameters.
   */
  public static void logEvent(String eventName){
    if(isEnabled())
      logEvent(eventName, new HashMap<String, String>());
  }
  
  public static void logEvent(String eventName, Map<String, String> eventMap){
    if(isEnabled()){
      // Writes into the caller's own map, so any sku or upgrade_pro key already there is
      // overwritten, and an unmodifiable map makes put throw.
      addBaseEventMapEntries(eventMap);
      FlurryAgent.logEvent(eventName, eventMap);
    }
  }
  
  public static void onPageView(){
    if(isEnabled())
      FlurryAgent.onPageView();
  }
  
  private static boolean isEnabled(){
    return API_KEY != null;
  }

  public static void addBaseEventMapEntries(Map<String, String> eventMap)
  {
    Context c = CustomApplication.getContext();
    eventMap.put(BEME_SKU, Prefs.getSkuName(c));
    // "YES" means Prefs.isLite reports false; boolToString turns the flag into the YES/NO form
    // used in event maps.
    eventMap.put(BEME_UPGRADE_PRO, boolToString(!Prefs.isLite(c)));
  }
  
  public static String boolToString(boolean value)
  {
    return value ? "YES" : "NO";
  }
}
