/*
 * Moves a normalized horizontal pan offset back and forth between 0 and 1 for automatic scrolling.
 * onPreferenceChanged reads the speed and enabled state from Prefs. Until it is called, xSpeed
 * stays 0, so updateOffsets leaves xOffset at its starting 0.5.
 */
package com.elvodex.livewallpaper.beach.lite;

import com.elvodex.livewallpaper.tools.Timing;

public class AutoPanHelper {

	private final static String LOGTAG = Prefs.createLogtag("AutoRotateHelper");
	
	public final static float MAX_X_OFFSET = 1.0f;  
	public final static float MIN_X_OFFSET = 0.0f;
	
	public final static int TYPE_LINEAR_STRAFE = 1;
	
	public final static int DIR_LEFT = 1;
	public final static int DIR_RIGHT = 2;
	
	private int type;
	private int direction;
	private int speedType;
	
	public float xOffset;
	public float yOffset;
	public float xSpeed;
	public float xStep;
	public float yStep;
	public int xPixels;
	public int yPixels;
	public float baseXSpeed;
	
	private boolean enabled;
	
	public AutoPanHelper(int type) {
		this.type = type;
		
		// Decide on a random direction
		direction = CustomApplication.getGenerator().nextBoolean() ? DIR_LEFT : DIR_RIGHT;
		
		// Default xOffset and yOffset to 0.5
		xOffset = 0.5f;
		yOffset = 0.5f;
		xStep = 0.25f;
		yStep = 0.25f;
		xPixels = 0;
		yPixels = 0;
		baseXSpeed = 0.0025f;
		
		enabled = false;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void updateOffsets() {
		switch (type) {
			case TYPE_LINEAR_STRAFE:
				if (direction == DIR_RIGHT) {
					// Movement scales with the frame's draw delay and clamps at the bound before
					// reversing. At MEDIUM, xSpeed is 0.5 × 0.0025 = 0.00125, so with a draw delay
					// of 1, moving from 0.5 to 1 takes 400 updates.
					xOffset += (xSpeed * Timing.getDrawDelay());
					
					if (xOffset > MAX_X_OFFSET) {
						direction = DIR_LEFT;
						xOffset = MAX_X_OFFSET;
					}
				}
				else if (direction == DIR_LEFT) {
					xOffset -= (xSpeed * Timing.getDrawDelay());
					
					if (xOffset < MIN_X_OFFSET) {
						direction = DIR_RIGHT;
						xOffset = MIN_X_OFFSET;
					}
				}
				break;
				
			default:
				break;
		}
	}
	
	public void onPreferenceChanged(String pref) {
		speedType = Prefs.getAutoPanValue();
		xSpeed = (getMultiplier() * baseXSpeed);
		enabled = Prefs.isAutoPanEnabled();
	}
	
	private float getMultiplier() {
		float multiplier = 0;
		
    	switch (speedType) {
	    	case Prefs.AP_OFF:
	    		multiplier = 0.0f;
	    		break;
	    		
	    	case Prefs.AP_SLOW:
	    		multiplier = 0.25f;
	    		break;
	    		
	    	case Prefs.AP_MEDIUM:
	    		multiplier = 0.5f;
	    		break;
	    		
	    	case Prefs.AP_FAST:
	    		multiplier = 1.0f;
	    		break;
	    		
	    	default:
	    		// An unrecognized speed value keeps the multiplier at 0, which stops panning.
	    		break;
    	}
    	
    	return multiplier;
	}
}
