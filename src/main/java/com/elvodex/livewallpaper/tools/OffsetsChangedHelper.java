/*
 * Smooths the launcher's horizontal wallpaper offset. onOffsetsChanged records a target and
 * restarts an AnimationHelper, and the per-frame offsetsChanged call moves the current offset from
 * a base toward that target by the helper's value, snapping and rebasing when the animation stops.
 * Touch-down and forceAnimationStart rebase at the current offset so a new animation starts where
 * the wallpaper is drawn. The last step size gives a page count and edge thresholds, which, with
 * swipe direction, switch the interpolator near the edges; getCustomOffset and
 * getCalculatedOffsetX map the current offset to a layer position.
 */
package com.elvodex.livewallpaper.tools;

import android.view.MotionEvent;

import com.elvodex.livewallpaper.beach.lite.Prefs;

public class OffsetsChangedHelper {
  private static final String LOGTAG = Prefs.createLogtag("OffsetsChangedHelper");
  /**
   * 0.5 is the middle of the 0..1 offset range; offsets start here and preview mode keeps the
   * target here.
   */
  private static final float DEFAULT_OFFSETS = 0.5f;
  private float mCurrentOffsetX = DEFAULT_OFFSETS;
  private float mCurrentOffsetY = DEFAULT_OFFSETS;

  private float mTargetOffsetX = DEFAULT_OFFSETS;
  private float mTargetOffsetY = DEFAULT_OFFSETS;
  private float mBaseOffsetX = DEFAULT_OFFSETS;
  public float maxImageWidth;
  /**
   * Layer widths given to getCustomOffset are subtracted from this value, so they must use the
   * same units.
   */
  private static final float SIMULATED_SCREEN_WIDTH = 0.5f;
  
  private boolean isPreview;

  private AnimationHelper mAnimationHelper;
  private static final int AHI_DURATION = 2000;
  private static final int AHI_CYCLES = 1;
  private static final float AHI_TENSION = 4.0f;
  private static final float AHI_FACTOR = 1.5f;
  
  private boolean ranOnce;
  
  private static final int DIR_IDLE = 0;
  private static final int DIR_LEFT = 1;
  private static final int DIR_RIGHT = 2;

  /**
   * One of DIR_IDLE, DIR_LEFT or DIR_RIGHT, recomputed by setDirection after each animation step.
   */
  private int direction; //swipe direction
  /**
   * Offset distance between adjacent home screens from the latest event; a value of zero or less
   * makes the page count and thresholds unavailable.
   */
  private float savedXStep;
  
  // Fraction of one homescreen step that counts as being near an edge
  private static final float DEFAULT_EDGE_THRESHOLD = 0.75f;
  
  
  
  public OffsetsChangedHelper(float maxImageWidth, boolean isPreview) {
    this.isPreview = isPreview;

    ranOnce = false;
    direction = DIR_IDLE;
    
    this.maxImageWidth = maxImageWidth;

    mAnimationHelper = new AnimationHelper(AHI_FACTOR, AHI_TENSION, AHI_CYCLES);
    mAnimationHelper.setDuration(AHI_DURATION);
    mAnimationHelper.setCycleForever(false);
    mAnimationHelper.setInterpolator(1);
    // Applies the edge interpolator once at construction; onPreferenceChanged does not read the
    // key.
    onPreferenceChanged(null);
  }

  public void onTouchChangeOffsets(MotionEvent event)
  {
    int action = event.getAction();
    
    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
        onTouchChangeOffsetsWorker(event);
        break;
    }
  }

  private void onTouchChangeOffsetsWorker(MotionEvent event)
  {
    // Rebasing here makes the next animation start from the offset being drawn now, not from an
    // older base.
    mBaseOffsetX = mCurrentOffsetX;

   
    if (ranOnce)
    {
      mAnimationHelper.start(true);
    }
  }

  
  public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
    onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels, false);
  }
  
  public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels, boolean fromOnTouch) {

    savedXStep = xStep;

    // In preview, the target stays centred whatever the launcher reports.
    if (isPreview) {
      mTargetOffsetX = DEFAULT_OFFSETS;
      mTargetOffsetY = DEFAULT_OFFSETS;
    }
    else {
      mTargetOffsetX = xOffset;
      mTargetOffsetY = yOffset;

      // The first offset is taken over directly, without animating towards it
      if (!ranOnce) {
        mCurrentOffsetX = mTargetOffsetX;
        mBaseOffsetX = mCurrentOffsetX;
      }
    }
    
    // A new target starts an animation only after the render loop has called offsetsChanged once.
    if (ranOnce){
      mAnimationHelper.start();
    }
  }

  public boolean hasReliableHomescreenScreenCount() {return savedXStep > 0;}

  public int getPossibleHomescreenScreenCount() {
    if (!hasReliableHomescreenScreenCount())
      return -1;

    // For example, xStep 0.25 gives 4; the cast truncates, so xStep 0.3 gives 3.
    return (int) (1 / savedXStep);
  }

  public float getFirstHomescreenScreenThreshold() {
    if (!hasReliableHomescreenScreenCount())
      return -1;

    // The left edge band lies within three quarters of a step from offset 0: xStep 0.25 gives
    // 0.1875.
    return (savedXStep * DEFAULT_EDGE_THRESHOLD);
  }

  public float getLastHomescreenScreenThreshold() {
    if (!hasReliableHomescreenScreenCount())
      return -1;

    // Mirror of the left threshold: xStep 0.25 gives 1 - 0.1875 = 0.8125.
    return 1.0f - (savedXStep * DEFAULT_EDGE_THRESHOLD);
  }

  public boolean swipingToLeftEdge() {
    return (mTargetOffsetX < getFirstHomescreenScreenThreshold() && direction == DIR_LEFT);
  }

  public boolean swipingToRightEdge() {
    return (mTargetOffsetX > getLastHomescreenScreenThreshold() && direction == DIR_RIGHT);
  }

  private void setDirection() {
    // Compares the target with the base rather than the current offset, so it reflects the whole
    // pending move; once an animation ends the base equals the target and the direction becomes
    // DIR_IDLE.
    if (mTargetOffsetX > mBaseOffsetX) {
      direction = DIR_RIGHT;
    }
    else {
      if (mTargetOffsetX < mBaseOffsetX) {
        direction = DIR_LEFT;
      }
      else if (mTargetOffsetX == mBaseOffsetX) {
        direction = DIR_IDLE;
      }
    }
  }
  
  public void forceAnimationStart()
  {
    // Restarts the animation and rebases at the offset currently drawn.
    mAnimationHelper.start(true);
    mBaseOffsetX = mCurrentOffsetX;
  }
  
  public boolean offsetsChanged() {
    boolean offsetsChanged = true;
    // The first call only sets ranOnce and reports a change, so the first frame draws the offset
    // taken over directly in onOffsetsChanged.
    if (!ranOnce) {
      ranOnce = true;
    }
    else {
      if (swipingToLeftEdge() || swipingToRightEdge()) {
        // The interpolator is chosen on every frame before update: type 1 while heading into an
        // edge band, type 0 elsewhere.
        mAnimationHelper.setInterpolatorType(1);
      }
      else {
        mAnimationHelper.setInterpolatorType(0);
      }

      mAnimationHelper.update();
      if (mAnimationHelper.isRunning()) {
        offsetsChanged = true;
        // current = base + value * (target - base); for example, base 0.25, target 0.5 and value
        // 0.4 give 0.35.
        mCurrentOffsetX = (float) ((mAnimationHelper.getValue() * getBaseDeltaX()) + mBaseOffsetX);
      }
      else {
        // Animation finished: snap to the target and rebase
        mCurrentOffsetX = mTargetOffsetX;
        mBaseOffsetX = mCurrentOffsetX;
        // Returning false tells the caller the offset has settled.
        offsetsChanged = false;
      }

      setDirection();
    }
    return offsetsChanged;
  }

  public float getBaseDeltaX()
  {
    // Full distance of the current animation, whereas getDeltaX gives the distance still
    // remaining.
    return mTargetOffsetX - mBaseOffsetX;
  }

  public float getDeltaX(){ return mTargetOffsetX - mCurrentOffsetX; }
  
  public float getCurrentOffsetX() {
    return mCurrentOffsetX;
  }

  public float getCurrentOffsetY() {
    return mCurrentOffsetY;
  }

  // Maps xOffsetIn into [minRangePoint...maxRangePoint] and scales it by how far the layer
  // is wider than the simulated screen.
  public float getCustomOffset(float widthOfLayer, float minRangePoint, float maxRangePoint, float xOffsetIn)
  {
    // Example with width 1.5 and range 0..1: offset 0.5 gives -(1.0 * 0.5) + 0.25 = -0.25, offset
    // 0 gives 0.25, and offset 1 gives -0.75.
    return -(widthOfLayer - SIMULATED_SCREEN_WIDTH) * (((maxRangePoint - minRangePoint) * xOffsetIn) + minRangePoint) +(SIMULATED_SCREEN_WIDTH / 2.0f);
  }

  public float getCustomOffset(float widthOfLayer, float minRangePoint, float maxRangePoint)
  {
    return getCustomOffset(widthOfLayer, minRangePoint, maxRangePoint, getCurrentOffsetX());
  }
  
  public float getCustomOffset(float minRangePoint, float maxRangePoint)
  {
    return getCustomOffset(maxImageWidth, minRangePoint, maxRangePoint);
  }
  
  public float getCalculatedOffsetX()
  {
    // Same as getCustomOffset with range 0..1 and maxImageWidth: width 1.5 at offset 0.5 gives
    // -0.25.
    return (-(maxImageWidth - SIMULATED_SCREEN_WIDTH) * getCurrentOffsetX() +(SIMULATED_SCREEN_WIDTH / 2.0f));
  }

  public void onPreferenceChanged(String key) {
      mAnimationHelper.setEdgeInterpolator(1);
  }
}
