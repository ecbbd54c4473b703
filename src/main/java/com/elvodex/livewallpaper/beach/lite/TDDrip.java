package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A single drip that falls from a random start to a random end, fading in and out, then stays
 * hidden for a random wait before starting again.
 */
public class TDDrip {
	private static final String LOGTAG = Prefs.createLogtag(TDDrip.class.getSimpleName());
	private static final boolean SHOW_LOGS = false;
	private static final boolean TEST_DRIPS = false;
	private Context context;
	private Sprite sprite;
	private Interpolator movementInterpolator = new AccelerateInterpolator(2.0f);
	private Interpolator alphaInInterpolator = new DecelerateInterpolator();
	private Interpolator alphaOutInterpolator = new DecelerateInterpolator();
	private float ySpeedStart;
	private float ySpeedEnd;
	private static final float X_START_MIN = -0.0065f;
	private static final float X_START_MAX = 0.0065f;
	private static final float X_OFFSET = -0.0075f;
	private static final float Y_START_MIN = -0.02f;
	private static final float Y_START_MAX = -0.005f;
	private float x;
	private float y;
	private float yStart;
	private float yEnd;
	private float z;
	private static final float Y_END_MIN = -0.05f;
	private static final float Y_END_MAX = -0.065f;
	private static final float Y_SPEED_MIN = 0.0001f;
	private static final float Y_SPEED_MAX = 0.0003f;
	private static final int NEXT_SHOW_WAIT_MIN = 750;
	private static final int NEXT_SHOW_WAIT_MAX = 5000;
	private int nextShowWaitMillis;
	private long nextShowTime;
	private float alpha;
	private boolean visible = false;
	public static final int NUM_DRIPS = 3;
	private int index;
	private float[] cfRGB = null;
	
	/**
	 * Constructor
	 * 
	 */
	public TDDrip(Context pContext, int pIndex) {
		context =  pContext;
		index = pIndex;
		sprite = new Sprite(context, R.drawable.tropical_drink_drip, 0.015f);
		visible = false;
		if (!TEST_DRIPS) {
			randomize();
			// The first appearance lands at a random point within one wait, so the NUM_DRIPS drips
			// do not all start together.
			nextShowTime = System.currentTimeMillis() + Utils.getRandomIntEx(0, nextShowWaitMillis);
		}
		
		// This holds the renderer's array itself rather than a copy. It is refreshed on resume and
		// on surface change.
		cfRGB = SceneRenderer.colorFilterRGB;
	}
	
	
	/**
	 * Randomize this drip's starting offsets, speed and wait time
	 *
	 */
	private void randomize() {
		x = Utils.getRandomFloat(X_START_MIN, X_START_MAX);
		yStart = Utils.getRandomFloat(Y_START_MIN, Y_START_MAX);
		yEnd = Utils.getRandomFloat(Y_END_MIN, Y_END_MAX);
		z = 0.0f;
		ySpeedStart = Utils.getRandomFloat(Y_SPEED_MIN, Y_SPEED_MAX);
		nextShowWaitMillis = Utils.getRandomIntEx(NEXT_SHOW_WAIT_MIN, NEXT_SHOW_WAIT_MAX);		
		
		// set the default position
		y = yStart;
		alpha = 0.0f;
	}
	
	
	public void draw(GL10 gl) {
		handleShow();
		
		if (visible) {
			float percentDone = getPercentDone();
			
			gl.glPushMatrix();
			
			// temporarily turn off animation blackout
			if (SceneRenderer.blackoutEnabled) {
				SceneRenderer.setToStandardColorBlendFunc(gl);
			}
			
			
			SceneRenderer.disableCulling(gl);
			
			// set the opacity based on the animation's percent completion 
			// use animation interpolator to make the change (in and out)
			// fades in over the first 15 percent, stays solid, then fades out after 75 percent
			if (percentDone < 0.15f) {
				// FADE in
				alpha = alphaInInterpolator.getInterpolation(Utils.normalize(yStart, yStart+((yEnd-yStart)*0.15f), y));
			} else if (percentDone >= 0.15f && percentDone <= 0.75f) {
				// STAY solid
				alpha = 1.0f;
			} else if (percentDone > 0.75f) {
				// FADE out
				alpha = 1.0f - alphaOutInterpolator.getInterpolation(Utils.normalize(yEnd-((yEnd-yStart)*0.25f), yEnd, y));
			}
			
			// The RGB values are multiplied by alpha, so the tint fades out together with the
			// opacity.
			gl.glColor4f(cfRGB[0]*alpha, cfRGB[1]*alpha, cfRGB[2]*alpha, alpha);
			
			gl.glTranslatef(x+ X_OFFSET, y, z);
			// Drips with a positive x offset are mirrored horizontally.
			if (x > 0.0f) {
				gl.glScalef(-1.0f, 1.0f, 1.0f);
			}
			sprite.draw(gl);

			// reset blend func to original function if needed
			SceneRenderer.setToInitialBlendFunc(gl);
			
			SceneRenderer.enableCulling(gl);

			// reset color back to prefs color
			SceneRenderer.setToPrefsColor(gl);
			
			gl.glPopMatrix();
		
			// Movement uses the progress from before this frame's draw. It can hide the drip and
			// re-randomize it for the next frame.
			handleMovement(percentDone);
		}
	}
	
	/**
	 * Returns the percentage complete that the image is to its target end point 
	 * based on its origin Y point.
	 * @return the normalized progress from yStart to yEnd
	 */
	private float getPercentDone() {
		return Utils.normalize(yStart, yEnd, y);
	}
	
	private void handleShow() {
		if (!TEST_DRIPS) {
			if (!visible) {
				if (System.currentTimeMillis() > nextShowTime) {
					visible = true;
				}
			} 
		} else {
			visible = true;
		}
	}

	
	private void handleMovement(float pPercentDone) {
			// handle movement
			if (Timing.getDrawDelay() != 0) {
				// Speed grows from ySpeedStart toward 2.5 times ySpeedStart as progress nears 1.
				// The accelerating interpolator keeps it slow early in the fall.
				float ySpeed = Utils.normalizeBetweenRange(0.0f, 1.0f, movementInterpolator.getInterpolation(pPercentDone), ySpeedStart, ySpeedStart * 2.5f);
				// The step is scaled by the draw delay, so distance follows elapsed time rather
				// than frame count. A zero delay means no movement.
				y += (-ySpeed * Timing.getDrawDelay());
				// Reaching or passing yEnd ends this fall.
				if (y <= yEnd) {
					reset();
				}
			}

	}
	
	private void reset() {
		visible = false;
		if (!TEST_DRIPS) {
			randomize();
			// After a fall, the drip waits the full randomized time, unlike the shortened first
			// wait.
			nextShowTime = System.currentTimeMillis()+nextShowWaitMillis;
		}
	}
	
	/**
	 * set texture atlas ID
	 * 
	 * @param pTextureAtlas
	 */
	void setTextureAtlasId(TextureAtlas pTextureAtlas) {
		sprite.setTextureAtlasId(pTextureAtlas.getTexture(R.drawable.tropical_drink_drip));
	}
	
	public void onResumeCallback() {
		cfRGB = SceneRenderer.colorFilterRGB;	
	}


	public void onSurfaceChanged(GL10 gl, int width, int height) {
		cfRGB = SceneRenderer.colorFilterRGB;
	}
	
}
