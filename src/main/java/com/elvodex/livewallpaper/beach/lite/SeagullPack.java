/*
 * Groups Seagull.NUMBER_IN_PACK gulls that fly together: they share one start time and one
 * direction, while each gull picks its own position, speed and bob. Each draw call draws every
 * gull. When the last one finishes its crossing, the pack schedules a new start time and a new
 * direction.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class SeagullPack {

	private static final int BASE_CREATION_DELAY_AMOUNT = 10000;
	
	private Seagull[] seagulls = null;
	private int packNumber;
	private Random generator;
	private long nextAllSeagullsFlybyTime;
	private boolean allFlybysFinished = false;
	private boolean allSeagullsDrawn = false;
	private boolean atLeastOneSeagullDrawn = false;
	private boolean seagullDrawn = false;
	private int direction;
	private int variablePackDelay;
	
	public SeagullPack(Context context, Sprite sprite, int packNumber) {
		this.packNumber = packNumber;
		
		seagulls = new Seagull[Seagull.NUMBER_IN_PACK];
		
		for (int i = 0; i < Seagull.NUMBER_IN_PACK; i++) {
			seagulls[i] = new Seagull(context, sprite, i);
		}
		
		generator = new Random();
		
		// The reset comes first, and setDirection then places each gull on the side it will start
		// from.
		resetAll(true);
		randomizeDirection();
	}

	public void draw(GL10 gl) {
		
		allSeagullsDrawn = true;
		allFlybysFinished = true;
		atLeastOneSeagullDrawn = false;
		
		for (int i = 0; i < Seagull.NUMBER_IN_PACK; i++) {
			seagullDrawn = seagulls[i].draw(gl);
			allSeagullsDrawn &= seagullDrawn;
			atLeastOneSeagullDrawn |= seagullDrawn;
			allFlybysFinished &= seagulls[i].flybyFinished;
		}
		
		// This is true in the frame the last gull crosses its edge. That gull was drawn and
		// reports finished, while earlier finishers return false but keep flybyFinished set.
		// Requiring a drawn gull stops repeated resets while every gull is still waiting.
		if (allFlybysFinished && atLeastOneSeagullDrawn) {
			resetAll(false);
			randomizeDirection();
		}
	}
	
	private void randomizeDirection() {
		// forward or reverse
		direction = generator.nextInt(2);
		for (int i = 0; i < Seagull.NUMBER_IN_PACK; i++) {
			seagulls[i].setDirection(direction);
		}
	}

	private void resetAll(boolean initialCreation) {
		// Example: pack 2 with a random 2000 gives 4000 ms, plus 10000 at creation, so the flyby
		// starts 17 to 21 seconds from now. Pack 0 gets only the 3 to 7 second window, which
		// staggers the packs.
		variablePackDelay = (packNumber * Utils.getRandomInt(generator, 1000, 3000)); // 1 second to 3 seconds times pack number
		if (initialCreation) {
			variablePackDelay += BASE_CREATION_DELAY_AMOUNT;
		}
		nextAllSeagullsFlybyTime = Timing.currentFrameStartTime + Utils.getRandomInt(generator, variablePackDelay + 3000, variablePackDelay + 7000);
		for (int i = 0; i < Seagull.NUMBER_IN_PACK; i++) {
			seagulls[i].reset(nextAllSeagullsFlybyTime);
		}
	}

	public void loadTextures(TextureAtlas textureatlas) {
		for (int i = 0; i < Seagull.NUMBER_IN_PACK; i++) {
			seagulls[i].setTextureAtlasId(textureatlas);
		}
	}

	public void release() {
		for (int i = 0; i < Seagull.NUMBER_IN_PACK; i++) {
			seagulls[i] = null;
		}
	}

}
