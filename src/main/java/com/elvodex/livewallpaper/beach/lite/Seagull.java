/*
 * Animates one seagull crossing the scene. On each frame it places a textured sprite at (x, y, z),
 * mirrors it for right-to-left flights, moves x by speed times draw delay and bobs y along a sine
 * curve. Wing flapping runs in bursts: after a random pause it steps through the frame order for a
 * random number of flaps, and it shows the drift texture between bursts. The gull stays hidden
 * until its flyby time, which the owning pack sets through reset. setDirection randomizes the
 * path, and setTextureAtlasId must fill the atlas ids before drawing.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Seagull {
	
	private static final String LOGTAG = Prefs.createLogtag("Seagull");
	
	/**
	 * After finishing a crossing, a gull hides for this long. The pack normally replaces that time
	 * through reset once all its gulls are done.
	 */
	private static final int WAIT_MS = 1800000; // 30 min
	
	private int numberOfFlaps;
	private int flapsCompleted;
	
	private static final int DIR_FORWARD = 0;
	private static final int DIR_REVERSE = 1;
	
	private int direction;
	private long nextFlapFrameTime;
	private long nextFlapAnimationTime;
	private Random generator;
	private int seagullDriftAtlasId;
	private Sprite sprite;
	private int currentFrameIndex = 0;
	private int number;
	
	public boolean flybyFinished = true;
	
	private static final long MAX_NEXT_FLAP_ANIMATION_FRAME_MS = 50;
	private static final long MIN_NEXT_FLAP_ANIMATION_FRAME_MS = 40;
	private long currentNextFlapAnimationFrameMs;
	private long nextSeagullFlybyTime;
	
	private float xStartPos;
	private float xEndPos;
	private float xSpeed;
	private float x, y, z;
	private float verticalMovementAngle;
	private float verticalAmplitude;
	private float verticalFrequency;
	private float baseY;
	
	private static final int[] SEAGULL_TEXTURE_ARRAY = {
		R.drawable.seagull_01,
		R.drawable.seagull_02,
		R.drawable.seagull_03,
		R.drawable.seagull_04,
		R.drawable.seagull_05,
		R.drawable.seagull_06,
		R.drawable.seagull_07,
	};
	
	/**
	 * Atlas ids parallel to SEAGULL_TEXTURE_ARRAY, filled through setTextureAtlasId; draw looks up
	 * flap frames here.
	 */
	private int[] SEAGULL_TEXTURE_ATLAS_ARRAY = new int[SEAGULL_TEXTURE_ARRAY.length];
	
	/**
	 * One flap cycle of 12 frames, given as indexes into the texture list. It starts and ends near
	 * index 3, which is also the drift texture, so bursts blend into gliding.
	 */
	private static final int[] SEAGULL_ANIMATION_ORDER_ARRAY = {
		3, 2, 1, 0, 1, 2, 3,
		4, 5, 6,
		5, 4	
	};
	
	public static final int NUMBER_IN_PACK = 3;
	public static final int TOTAL_PACKS = 3;
	
	public Seagull(Context context, Sprite sprite, int number) {
		this.sprite = sprite;
		this.number = number;
		
		generator = new Random();
		init();
	}

	private void init() {
		xStartPos = -0.75f;
		xEndPos = 0.75f;
		randomizeFlapSpeed();
		randomizeFlapNumber();
		setNextFlapAnimationTime();
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
		randomizePosition();
		handleVerticalMovement();
	}

	private void randomizePosition()
	{
		switch (direction) {
		case DIR_FORWARD:
			// A forward flight starts off the left edge, between -1.0 and -0.75, so it covers at
			// least 1.5 units before passing xEndPos. A reverse flight mirrors this on the right.
			x = Utils.getRandomFloat(generator, xStartPos - 0.25f, xStartPos);
			break;
		case DIR_REVERSE:
			x = Utils.getRandomFloat(generator, xEndPos, xEndPos + 0.25f);
			break;
		default:
			break;
		}
		baseY = Utils.getRandomFloat(generator, 0.15f, 0.5f);
		z = 0.0f;
		xSpeed = Utils.getRandomFloat(generator, 0.004f, 0.008f);
		// A random starting phase keeps gulls of one pack from bobbing in step.
		verticalMovementAngle = Utils.getRandomFloat(generator, 0.0f, 359.0f);
		verticalAmplitude = Utils.getRandomFloat(generator, 0.025f, 0.15f);
		verticalFrequency = Utils.getRandomInt(generator, 1, 3);
	}

	/**
	 * Returns false while the flyby time is still ahead, and then nothing is drawn or moved. The
	 * pack uses this to tell whether any gull is in flight.
	 */
	public boolean draw(GL10 gl) {
		boolean result = true;
		
		if (Timing.currentFrameStartTime > nextSeagullFlybyTime) {
			gl.glPushMatrix();
			gl.glTranslatef(x, y, z);
			
			// A negative x scale flips the triangle winding, so back-face culling is switched off
			// to keep the mirrored sprite visible, then switched back on below.
			if (direction == DIR_REVERSE) {
				gl.glDisable(GL10.GL_CULL_FACE);
				gl.glScalef(-1.0f, 1.0f, 1.0f);
			}
			
			// time to do flap animation
			if (Timing.currentFrameStartTime > nextFlapAnimationTime) {
				sprite.draw(gl, SEAGULL_TEXTURE_ATLAS_ARRAY[SEAGULL_ANIMATION_ORDER_ARRAY[currentFrameIndex]]);
				if (showNextFlapFrame()) {
					nextFlapFrame();
				}
			} else {
				sprite.draw(gl, seagullDriftAtlasId);
			}
			
			if (direction == DIR_REVERSE) {
				gl.glEnable(GL10.GL_CULL_FACE);
			}
			gl.glPopMatrix();
			
			// Movement runs after the pop, so the next frame uses the new position. It is skipped
			// entirely while the gull waits.
			handleDirection();
			handleVerticalMovement();
		} else {
			result = false;
		}
		
		return result;
	}
	
	private void waitForOthers() {
		nextSeagullFlybyTime = Timing.currentFrameStartTime + WAIT_MS;
	}

	private void handleDirection() {
		
		// Cleared on every drawn frame and set only when the far edge is crossed. The pack
		// therefore sees true only for gulls that have not started or have finished.
		flybyFinished = false;
		
		if (Timing.getDrawDelay() != 0) {
			if (direction == DIR_FORWARD) {
				// For example, a speed of 0.006 and a draw delay of 20 move the gull 0.12 units
				// this frame.
				x += (xSpeed * Timing.getDrawDelay());
			} else { /* reverse */
				x -= (xSpeed * Timing.getDrawDelay());
			}
			
			// Crossing the far edge ends the flyby. Pushing the flyby time ahead makes later draw
			// calls return false until the pack resets it.
			if (direction == DIR_FORWARD && x >= xEndPos) {
				flybyFinished = true;
				waitForOthers();
			} else if (direction == DIR_REVERSE && x <= xStartPos) {
				flybyFinished = true;
				waitForOthers();
			}
		}
	}

	public void reset(long newFlybyTime) {
		nextSeagullFlybyTime = newFlybyTime;
	}

	private void handleVerticalMovement() {
		if (Timing.getDrawDelay() != 0) {
			verticalMovementAngle += Timing.getDrawDelay();
			// The angle grows by the draw delay and is read as degrees. With amplitude 0.1,
			// frequency 2 and angle 45, sin(90°) gives y = baseY + 0.1. At 360 the angle wraps to
			// 0 and y returns to baseY.
			if (verticalMovementAngle >= 360) {
				verticalMovementAngle = 0;
				y = baseY;
			} else {
				y = (verticalAmplitude * (float)Math.sin(Math.toRadians(verticalFrequency * verticalMovementAngle)) + baseY);
			}
		}
	}
	
	private boolean showNextFlapFrame() {
		return (Timing.currentFrameStartTime > nextFlapFrameTime);
	}
	
	private void setNextFlapAnimationTime() {
		nextFlapAnimationTime = Timing.currentFrameStartTime + Utils.getRandomInt(generator, 1000, 4000); 
	}

	/**
	 * Each pass past the last order entry counts one flap. Once numberOfFlaps flaps are done, the
	 * burst ends and a new frame speed, flap count and 1 to 4 second pause are drawn.
	 */
	private void nextFlapFrame() {
		
		currentFrameIndex++;
		nextFlapFrameTime = Timing.currentFrameStartTime + currentNextFlapAnimationFrameMs;
		
		if (currentFrameIndex >= SEAGULL_ANIMATION_ORDER_ARRAY.length) {
			currentFrameIndex = 0;
			flapsCompleted++;
		}
		if (flapsCompleted >= numberOfFlaps) {
			flapsCompleted = 0;
			currentFrameIndex = 0;
			randomizeFlapSpeed();
			randomizeFlapNumber();
			setNextFlapAnimationTime();
		}
	}

	private void randomizeFlapNumber()
	{
		numberOfFlaps = Utils.getRandomInt(generator, 5, 7);
	}

	private void randomizeFlapSpeed()
	{
		currentNextFlapAnimationFrameMs = Utils.getRandomIntIn((int)MIN_NEXT_FLAP_ANIMATION_FRAME_MS, (int)MAX_NEXT_FLAP_ANIMATION_FRAME_MS);
	}

	void setTextureAtlasId(TextureAtlas textureatlas) {
		TextureAtlas.setAtlasTexIdArray(textureatlas, this.SEAGULL_TEXTURE_ATLAS_ARRAY, SEAGULL_TEXTURE_ARRAY);
		// The drift id is the atlas entry for seagull_04, shown whenever no flap burst is running.
		this.seagullDriftAtlasId = textureatlas.getTexture(R.drawable.seagull_04);
	}

}
