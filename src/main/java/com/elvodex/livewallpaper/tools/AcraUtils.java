package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.beach.lite.CustomApplication;

import org.acra.ACRA;

public class AcraUtils {
  /**
   * Starts crash reporting; ACRA reads @ReportsCrashes on the application class.
   */
  public static void init() {
    ACRA.init(CustomApplication.getApplication());
  }
}
