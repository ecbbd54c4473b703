/*
 * Stand-in for the Flurry analytics SDK: the served releases lack the calls this app makes and
 * the analytics server can't be reached. It keeps the settings it is given, counts open
 * sessions and writes each logged event with its parameters to the Android log (tag FlurryAgent)
 * while event logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
  private static final String TAG = "FlurryAgent";

  private static boolean useHttps;
  private static String userId;
  private static String versionName;
  private static boolean logEvents;
  private static boolean logEnabled;
  private static int logLevel = Log.WARN;
  private static int openSessions;

  public static void setUseHttps(boolean value) { useHttps = value; }
  public static void setUserId(String value) { userId = value; }
  public static void setVersionName(String value) { versionName = value; }
  public static void setLogEvents(boolean value) { logEvents = value; }
  public static void setLogEnabled(boolean value) { logEnabled = value; }
  public static void setLogLevel(int value) { logLevel = value; }

  public static synchronized void onStartSession(Context context, String apiKey) {
    if (openSessions++ == 0) {
      Log.i(TAG, "session started: key=" + apiKey + " user=" + userId + " version=" + versionName
          + " https=" + useHttps);
    }
    debug("onStartSession, open: " + openSessions);
  }

  public static synchronized void onEndSession(Context context) {
    if (openSessions > 0 && --openSessions == 0) {
      Log.i(TAG, "session ended");
    }
    debug("onEndSession, open: " + openSessions);
  }

  public static void logEvent(String eventName, Map<String, String> parameters) {
    if (logEvents) {
      Log.i(TAG, "event " + eventName + " " + parameters);
    }
  }

  public static void onPageView() {
    if (logEvents) {
      Log.i(TAG, "page view");
    }
  }

  private static void debug(String message) {
    if (logEnabled && logLevel <= Log.DEBUG) {
      Log.d(TAG, message);
    }
  }
}
