/*
 * Plays a dolphin jump animation with one shared sprite, stepping through eleven atlas frames
 * every 76 ms, timed against Timing.currentFrameStartTime. After reset, a cycle runs a random
 * number of jumps. Each jump moves the dolphin a small step in its direction, followed by a random
 * pause. When the cycle ends, the dolphin waits thirty minutes unless reset is called again. The
 * public jumpsFinished flag turns false when a frame advances and true when the cycle ends.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Dolphin {
	private static final String LOGTAG = Prefs.createLogtag(Dolphin.class.getSimpleName());

    private static final int DIR_FORWARD = 0;
    private static final int DIR_REVERSE = 1;
    
	private static final int WAIT_MS = 1800000;//30 mins
	private static final long NEXT_DOLPHIN_FRAME_MS = 76;//ms
	private static final int DOLPHIN_TEXTURE_ARRAY[] = {
		R.drawable.dolphin_01,
		R.drawable.dolphin_02,
		R.drawable.dolphin_03,
		R.drawable.dolphin_04,
		R.drawable.dolphin_05,
		R.drawable.dolphin_06,
		R.drawable.dolphin_07,
		R.drawable.dolphin_08,
		R.drawable.dolphin_09,
		R.drawable.dolphin_10,
		R.drawable.dolphin_11,
	};
	/**
	 * Filled by setTextureAtlasId in the same order as DOLPHIN_TEXTURE_ARRAY; every entry is 0
	 * until then.
	 */
	private int[] DOLPHIN_TEXTURE_ATLAS_ARRAY = new int[DOLPHIN_TEXTURE_ARRAY.length];
	
	private long nextDolphinAnimationTime;
	private long nextDolphinFrameTime;
	private long betweenJumpMs;
	private int currentFrameIndex = 0;
	private int numberOfJumps;
	private int jumpsCompleted;

	private int direction;
	private float x, y, z;
	
	private Sprite sprite;
	private Random generator;
	
	public static final int TOTAL_PACKS = 3;
	public static final int NUMBER_IN_PACK = 2;
	
	public boolean jumpsFinished = true;
	
	private int number;

	public Dolphin(Context context, Sprite sprite, int number) {
		this.sprite = sprite;
		this.number = number;
		generator = new Random();
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public void setPosition (float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/**
	 * Returns true only when a frame was drawn; nothing is drawn until
	 * Timing.currentFrameStartTime passes nextDolphinAnimationTime.
	 */
	public boolean draw(GL10 gl) {
		boolean isAnimating = false;

		if (isAnimating()) {//this handles number of jumps per cycle and time between
			gl.glPushMatrix();
	        gl.glTranslatef(x, y, z);
	        //change direction if moving toward the left
	    	if (direction == DIR_REVERSE) {
	    	    gl.glDisable(GL10.GL_CULL_FACE);
	            gl.glScalef(-1, 1, 1);        
	    	}
	        sprite.draw(gl, DOLPHIN_TEXTURE_ATLAS_ARRAY[currentFrameIndex]);
	    	if (direction == DIR_REVERSE) {
	    		gl.glEnable(GL10.GL_CULL_FACE);	        
	    	}
			gl.glPopMatrix();

			isAnimating = true;

			//handles the changing between the frames
	        if (showNextFrame()) {
	        	nextFrame();
	        }
		}
        
        return isAnimating;
	}

	
	private boolean isAnimating() {
		return (Timing.currentFrameStartTime > nextDolphinAnimationTime);
	}
	
	
	private boolean showNextFrame() {
		return (Timing.currentFrameStartTime > nextDolphinFrameTime);
	}
	
    private void setNextDolphinJumpAnimationTime() {
		nextDolphinAnimationTime = Timing.currentFrameStartTime + betweenJumpMs;
	}

	private void nextFrame() {
		currentFrameIndex++;
		jumpsFinished = false;
		nextDolphinFrameTime = Timing.currentFrameStartTime + NEXT_DOLPHIN_FRAME_MS;
		
		// After frame index 10 the jump is complete: the index wraps to 0, the dolphin moves 0.05,
		// and a new pause from getRandomInt(250, 750) delays the next jump if any remain.
		if(currentFrameIndex >= DOLPHIN_TEXTURE_ARRAY.length) {
			currentFrameIndex = 0;
			jumpsCompleted++;
			moveToNextJumpSpot();
			
			betweenJumpMs = Utils.getRandomInt(generator, 250, 750);
			if (jumpsCompleted < numberOfJumps)
				setNextDolphinJumpAnimationTime();
		}

		// When the cycle's jumps are done, nextDolphinFrameTime is cleared so the first draw of
		// the next cycle advances at once, and the dolphin waits WAIT_MS, 1,800,000 ms, unless
		// reset sooner.
		if (jumpsCompleted >= numberOfJumps) {
			jumpsCompleted = 0;
			nextDolphinFrameTime = 0;
			jumpsFinished = true;
			waitForOthers();
		}
	}
	
	private void waitForOthers() {
		nextDolphinAnimationTime = Timing.currentFrameStartTime + WAIT_MS;
	}
	
	public void reset(long animationTime) {
		// Sets when the next cycle starts and picks its jump count from getRandomInt(2, 4).
		nextDolphinAnimationTime = animationTime;
		randomizeJumpNumber();
	}
	
	/**
	 * Moves the dolphin a fixed step in its swimming direction after each jump
	 */
	private void moveToNextJumpSpot() {
		// Example: a three-jump cycle moves x by 0.15 in total, and nothing here moves it back;
		// only setPosition does.
		final float oceanScaleX = 0.05f;//how far do we want to move across the screen
		if (direction == DIR_REVERSE) {
			x = x - oceanScaleX;
		} else {
			x = x + oceanScaleX;
		}
	}
	
	private void randomizeJumpNumber() {
		int min = 2;
		int max = 4;
		numberOfJumps = Utils.getRandomInt(generator, min, max);
	}

	void setTextureAtlasId(TextureAtlas textureAtlas) {
		TextureAtlas.setAtlasTexIdArray(textureAtlas, DOLPHIN_TEXTURE_ATLAS_ARRAY, DOLPHIN_TEXTURE_ARRAY);
	}
}
