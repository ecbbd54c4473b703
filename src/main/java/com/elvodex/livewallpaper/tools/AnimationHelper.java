package com.elvodex.livewallpaper.tools;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Time-based progress from 0 to 1 over a duration, repeated for a number of cycles and shaped by
 * an interpolator. Type 0 uses the interpolator, type 1 the edge interpolator.
 */
public class AnimationHelper {
  private final float factor;
  private final int cycles;
  private int duration;
  private boolean cycleForever;
  private Interpolator interpolator = new LinearInterpolator();
  private Interpolator edgeInterpolator = new LinearInterpolator();
  private int interpolatorType;

  private boolean running;
  private long startTime;
  private float value;

  /**
   * tension is for the overshooting interpolators, which no caller picks.
   */
  public AnimationHelper(float factor, float tension, int cycles) {
    this.factor = factor;
    this.cycles = cycles;
  }

  public void setDuration(int ms) {
    duration = ms;
  }

  public void setCycleForever(boolean cycleForever) {
    this.cycleForever = cycleForever;
  }

  public void setInterpolator(int number) {
    interpolator = createInterpolator(number);
  }

  public void setEdgeInterpolator(int number) {
    edgeInterpolator = createInterpolator(number);
  }

  /**
   * 1 decelerates by the factor; any other number runs linearly.
   */
  private Interpolator createInterpolator(int number) {
    return number == 1 ? new DecelerateInterpolator(factor) : new LinearInterpolator();
  }

  public void setInterpolatorType(int type) {
    interpolatorType = type;
  }

  public void start() {
    start(false);
  }

  /**
   * Starts when not running; restart starts again from the beginning even while running.
   */
  public void start(boolean restart) {
    if (restart || !running) {
      running = true;
      startTime = System.currentTimeMillis();
      value = 0;
    }
  }

  public void update() {
    if (!running) {
      return;
    }
    long elapsed = System.currentTimeMillis() - startTime;
    if (!cycleForever && elapsed >= (long) duration * cycles) {
      running = false;
      value = 1;
      return;
    }
    float progress = (elapsed % duration) / (float) duration;
    value = (interpolatorType == 1 ? edgeInterpolator : interpolator).getInterpolation(progress);
  }

  public boolean isRunning() {
    return running;
  }

  public float getValue() {
    return value;
  }
}
