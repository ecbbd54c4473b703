/*
 * Measures frame timing with static state shared by all instances. update, called once per frame,
 * flags frames that take 33 ms or more as slow and derives a draw-delay factor. getDrawDelay hands
 * that factor to animation code to scale motion by elapsed time. updateFps counts frames, and
 * update resets the count each second.
 */
package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.beach.lite.Prefs;

public class Timing {
  public static final String LOGTAG = Prefs.createLogtag("Timing");

  public static final int DEFAULT_ANIMATION_FPS = 40;
  public static final int MAX_TIME_TO_DRAW = 500;
  /**
   * Divisor that turns milliseconds since the last draw into a delay factor: for example, 22 ms
   * gives about 0.48.
   */
  public static final float DRAW_DELAY_SCALE_FACTOR = 45.454544f;
  public static final int TARGET_FPS_PER_FRAME_MS = 33;

  public static boolean USE_SMOOTHER_ANIMATIONS = true;

  public static boolean DEFAULT_ALLOW_SLOW_RUNNING = true;
  
  private long lastFpsLogTime = 0;
  private long deltaTime; 
  private float drawDelta; 
  private int fps; //refreshes every second

  public static long currentFrameStartTime;
  public static long currentFrameEndTime;
  public static boolean RUN_SLOW;

  private long lastDrawnTime;
  private static float drawDelay;

  public Timing() {
    currentFrameStartTime = System.currentTimeMillis();
  }

  public void update() {
    // Figure out how many millis since last draw.
    // This lets us have predictable draw motions
    currentFrameEndTime = System.currentTimeMillis();
    deltaTime = (currentFrameEndTime - currentFrameStartTime);
    // 33 ms per frame is roughly 30 fps; any slower frame forces a delay of 1.0.
    if (deltaTime < TARGET_FPS_PER_FRAME_MS) {
      //run normal
      RUN_SLOW = false;
    }
    else {
      //run slow
      RUN_SLOW = true;
    }
    
    currentFrameStartTime = System.currentTimeMillis();
    
    if ((currentFrameStartTime - lastFpsLogTime) > 1000) {
      lastFpsLogTime = currentFrameStartTime;
      fps = 0;
    }
    
    setDrawDelay();
  }

  public void updateFps() {
    fps++;
  }
  
  public void setDrawDelay() {
    if (RUN_SLOW) {
      drawDelay = 1.0f;
    }
    else {
      drawDelta = currentFrameStartTime - lastDrawnTime;
      drawDelay = (drawDelta) / DRAW_DELAY_SCALE_FACTOR;

      // The first frame and any gap longer than 500 ms get a delay of 0, so motion does not jump.
      if (lastDrawnTime == 0 || drawDelta > MAX_TIME_TO_DRAW) {
        drawDelay = 0.0f;
      }
    }
    lastDrawnTime = currentFrameStartTime;
  }
  
  public static float getDrawDelay() {
    return getDrawDelay(DEFAULT_ALLOW_SLOW_RUNNING);
  }
  
  public static float getDrawDelay(boolean allowSlow) {
    // With smoothing off, or with slow running allowed on a slow frame, the delay is a fixed 1.0.
    if (USE_SMOOTHER_ANIMATIONS && (!RUN_SLOW || !allowSlow)) {
      return drawDelay;
    }
    else {
      return 1.0f;
    }
  }
}
