/*
 * Abstract base for 2D sprites. It holds a layered position, size, animation settings, scale,
 * color, and a Matrix and Paint that subclasses can reuse. Horizontal placement is the sum of
 * parentLeft, baseLeft, left and the scroll offset that update stores. Vertical placement sums
 * parentTop, baseTop and top. The edge checks use only baseLeft plus left (or baseTop plus top)
 * against the scaled background size, with one sprite width or height of slack. isWithinBounds
 * tests a touch point against the full layered bounds multiplied by scale.
 */
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elvodex.livewallpaper.beach.lite.Prefs;
import com.elvodex.livewallpaper.beach.lite.ResourceManager;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public abstract class Sprite2D implements ISprite2D {
    
    protected static final String LOGTAG = Prefs.createLogtag("Sprite");

    static final int DEFAULT_ANIMATION_FPS = 40;
    static final float DEFAULT_SCALE = 1.0f;
    static final float DEFAULT_ROTATION = 0.0f;
    /**
     * Multiplying by zero makes the default padding zero for any finite ResourceManager.scale, and
     * the product is computed once, when the class loads.
     */
    static final float DEFAULT_WITHIN_BOUNDS_PADDING = 0.0f * ResourceManager.scale;
    static final int MAX_ALPHA_INT = 255;
    
    public static final int DIR_LEFT = 0;
    public static final int DIR_RIGHT = 1;
    
    private static final boolean ALLOW_SLOW_RUNNING = false;
    
    // 2D Position
    protected float left;
    protected float top;
    
    protected float baseLeft;
    protected float baseTop;
    
    protected float parentLeft;
    protected float parentTop;
    
    // The amount to offset the sprite by
    protected double offset;
    
    protected float drawDelay;
    protected float scrollFactor;
    
    // Frames per second of an animation.
    protected int animationFps;
    
    protected long drawDelta;
    
    // The total number of frames in the animation.
    protected int numFrames;
    
    // The current frame in the animation.
    protected int index;
    
    // The width and height of the frames in the animation.
    protected int width;
    protected int height;
    
    protected boolean animated;
    protected int type;
    
    protected float scale;
    protected float rotation;
    protected float speed;
    
    protected boolean visible;
    
    protected int color;
    
    protected ResourceManager rm;
    protected Random gen;
    protected Context context;
    
    protected int number;
    
    protected float withinBoundsPadding;
    
    protected boolean allowSlowRunning;
    
    protected Matrix matrix;
    protected Paint paint;
    
    protected long savedTime = 0;
    protected long lastDrawnTime;
    
    /**
     * Width, height and numFrames are left at 0 here, so the edge and hit tests treat the sprite
     * as a point until a subclass or setter fills them in.
     */
    public Sprite2D(Context context, ResourceManager rm, Random gen, int number) {
    	matrix = new Matrix();
    	paint = new Paint();
    	
    	parentLeft = 0.0f;
    	parentTop = 0.0f;
    	
    	baseLeft = 0.0f;
    	baseTop = 0.0f;
    	
        left = 0.0f;
        top = 0.0f;
        
        offset = 0;
        drawDelay = 1.0f;
        scrollFactor = 1.0f;
        index = 0;
        animationFps = DEFAULT_ANIMATION_FPS;
        animated = true;
        scale = DEFAULT_SCALE;
        rotation = DEFAULT_ROTATION;
        color = 0xffffffff;
        withinBoundsPadding = DEFAULT_WITHIN_BOUNDS_PADDING;
        allowSlowRunning = true;
        
        this.context = context;
        this.rm = rm;
        this.gen = gen;
        visible = true;
        this.number = number;
    }
    
    public Sprite2D(Context context, ResourceManager rm, Random gen) {
        this(context, rm, gen, -1);
    }
 
    public void update(float offset) {
        // The cast drops the fraction toward zero before storing, so an offset of -12.7 is kept as
        // -12.0.
        this.offset = (int) offset;
    }
    
    protected boolean isPastScreenEdgeLeft() {
        return isPastScreenEdgeLeft(0.0f);
    }
    
    protected boolean isPastScreenEdgeRight() {
        return isPastScreenEdgeRight(0.0f);
    }
    
    protected boolean isPastScreenEdgeTop() {
        return isPastScreenEdgeTop(0.0f);
    }
    
    protected boolean isPastScreenEdgeBottom() {
        return isPastScreenEdgeBottom(0.0f);
    }
    
    protected boolean isVisibleOnscreen() {
        return !isPastScreenEdgeLeft() && !isPastScreenEdgeTop() &&
               !isPastScreenEdgeRight() && !isPastScreenEdgeBottom();
    }
    
    /**
     * The sprite counts as off the left edge only once it is more than its own width past 0. With
     * width 50 and baseLeft 0, a left of -51 returns true and -50 returns false. parentLeft and
     * offset are not part of this test.
     */
    protected boolean isPastScreenEdgeLeft(float extraLeft) {
        return (baseLeft + left + extraLeft < 0.0f - width);
    }
    
    /**
     * Mirrors the left test against ResourceManager.SCALED_BG_WIDTH, again with one sprite width
     * of slack.
     */
    protected boolean isPastScreenEdgeRight(float extraLeft) {
        return (baseLeft + left + extraLeft > ResourceManager.SCALED_BG_WIDTH + width);
    }
    
    protected boolean isPastScreenEdgeTop(float extraTop) {
        return (baseTop + top + extraTop < 0.0f - height);
    }
    
    protected boolean isPastScreenEdgeBottom(float extraTop) {
        return (baseTop + top + extraTop > ResourceManager.SCALED_BG_HEIGHT + height);
    }
    
    /**
     * The first argument shifts the left and right tests and the second shifts the top and bottom
     * tests.
     */
    protected boolean isVisibleOnscreen(float extraLeft, float extraRight) {
        return !isPastScreenEdgeLeft(extraLeft) && !isPastScreenEdgeTop(extraRight) &&
                !isPastScreenEdgeRight(extraLeft) && !isPastScreenEdgeBottom(extraRight);
    }
    
    protected float getLeftX() {
        // Unlike the edge tests, this includes parentLeft and the stored scroll offset.
        return parentLeft + baseLeft + left + (float) offset;
    }
    
    protected float getTopY() {
        return parentTop + baseTop + top;
    }
    
    protected float getCenterX() {
        // width / 2 is integer division, so an odd width of 51 adds 25, not 25.5.
        return getLeftX() + (width / 2);
    }
    
    protected float getCenterY() {
        return getTopY() + (height / 2);
    }
 
    public int getType() {
        return type;
    }
 
    public float getLeft() {
        return left;
    }
 
    public float getTop() {
        return top;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setType(int type) {
        this.type = type;
    }
 
    /**
     * The int parameter means positions set here are whole numbers, though the field is a float.
     */
    public void setLeft(int left) {
        this.left = left;
    }
 
    public void setTop(int top) {
        this.top = top;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
 
    // Checks whether a point lies inside the scaled sprite bounds, widened by the padding
    public boolean isWithinBounds(float x, float y) {
        // Every layered term, including width, height and offset, is multiplied by scale, while
        // the padding is added unscaled, and all four comparisons are strict. With scale 2, left
        // 10, width 20, padding 0 and the other terms 0, x must lie strictly between 20 and 60.
        return x > (parentLeft * scale) + (baseLeft * scale) + (left * scale) + (offset * scale) - withinBoundsPadding &&
                x < (parentLeft * scale) + (baseLeft * scale) + (left * scale) + (offset * scale) + (width * scale) + withinBoundsPadding &&
                y > (parentTop * scale) + (baseTop * scale) + (top * scale) - withinBoundsPadding &&
                y < (parentTop * scale) + (baseTop * scale) + (top * scale) + (height * scale) + withinBoundsPadding;
    }
    
    public void setAnimationFps(int animationFps) {
        this.animationFps = animationFps;
    }
    
    public void randomizeColor(int[] colors) {
        // colors must hold at least one entry, since reading any index of an empty array throws.
        int arrayIndex = Utils.getRandomIntEx(0, colors.length);
        color = colors[arrayIndex];
    }
}
