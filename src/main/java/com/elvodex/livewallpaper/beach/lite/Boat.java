/*
 * Animates one boat sprite crossing the scene in OpenGL coordinates between x -0.75 and 0.75,
 * starting from either side. Each draw renders the current boat, mirrored when travelling in
 * reverse, then advances it by its speed times the frame's draw delay. Reaching the far end picks
 * a new type and direction and restarts from the matching side. The type comes from the user's
 * preference, or is always BOAT_1 when Prefs.isLite is true. setTextureAtlasId must fill the atlas
 * ids before drawing.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Boat {
	
	private static final String LOGTAG = Prefs.createLogtag("Boat");
	
	private final static boolean TEST_BOATS = false;
	private static final int NO_BOATS = -1,
							 RANDOM_BOATS = 100;
	
	private static final int SAILBOATS_ONLY = 0, YACHTS_ONLY = 1, CRUISE_SHIPS_ONLY = 2;
	
	private static final int BOAT_1 = 0,
							 BOAT_2 = 1,
							 BOAT_3 = 2;
	
	private static final int DIR_FORWARD = 0,
					 		 DIR_REVERSE = 1;
	
	private static final float MASTER_SCALE = 1.0f;
	
	private float z,
				  y,
				  x;
	private float xStartPos,
			      xEndPos,
			      xSpeed;
	
	// Textures for the boat.
    private static final int[] BOAT_TEXTURE_ARRAY = { R.drawable.boat_1, 
    												  R.drawable.boat_2,
    												  R.drawable.boat_3 };
    private int[] BOAT_TEXTURE_ATLAS_ARRAY = new int[BOAT_TEXTURE_ARRAY.length];
 
    // Used to randomly select a boat.
 	private static final int[] BOATS = { BOAT_1, BOAT_2, BOAT_3 };
 	
	private static final float[] BOAT_SCALES = { 0.15f, 0.25f, 0.7f };
	private static final float[] BOAT_Y_POS = { 0.108f, 0.069f, 0.115f };
	
	private static final float[] BOAT_X_SPEED = { 0.001f, 0.001f, 0.0005f };
	
 	private int type;
 	private int direction;
 	
 	private Random generator;
 	
 	// Sprites to hold the boat.
    private Sprite[] sprites;
    
    /**
     * Starts at -10, which no case in setType matches, so type keeps its default of 0 (BOAT_1)
     * until loadPrefs runs. The first loadPrefs call treats any other stored value as a change.
     */
    private int userSelectedPreferenceBoatType = -10;
    private int oldUserSelectedPreferenceBoatType;
    
    private Context context;
	
	public Boat(Context context) {
		this.context = context;
		
		generator = new Random();
		sprites = new Sprite[BOATS.length];
		
		// Create all sprites.
        for (int i = 0; i < BOATS.length; i++)
            sprites[i] = new Sprite(context, BOAT_TEXTURE_ARRAY[i], BOAT_SCALES[i] * MASTER_SCALE);
        
        init();
	}
	
	private void init() {
		xStartPos = -0.75f;
		xEndPos = 0.75f;
		
		randomize();
	}
	
	private void setBoatParams()
	{
		// Skipping NO_BOATS avoids indexing the tables with -1.
		if (type != NO_BOATS) {
			y = BOAT_Y_POS[type];
			z = 0.0f;
			
			xSpeed = BOAT_X_SPEED[type];
		}
	}
	
	private void setXPosition() {
		switch (direction) {
			case DIR_FORWARD:
				x = xStartPos;
				break;
			case DIR_REVERSE:
				x = xEndPos;
				break;
		}
	}
	
	private void randomize() {
		setType();
		changeDirection();
	}
	
	private void setType() {
		if (Prefs.isLite(context)) {
			type = BOAT_1;
		}
		else {
			switch(userSelectedPreferenceBoatType) {
				case NO_BOATS:
					type = NO_BOATS;
					break;
				case SAILBOATS_ONLY:
					type = BOAT_1;
					break;
				case YACHTS_ONLY:
					type = BOAT_2;
					break;
				case CRUISE_SHIPS_ONLY:
					type = BOAT_3;
					break;
				case RANDOM_BOATS:
					type = generator.nextInt(BOATS.length);
					break;
			}
		}
	}
	
	private void changeDirection() {
		direction = generator.nextInt(2);
		
		setXPosition();
		setBoatParams();
	}

	public void draw(GL10 gl) {
		if (type != NO_BOATS) {
			gl.glPushMatrix();
	    	gl.glTranslatef(x, y, z); 
	
			// Mirroring with a negative x scale reverses the triangles' winding, so face culling
			// is switched off to keep the flipped sprite from being culled, then turned back on
			// after drawing.
			if (direction == DIR_REVERSE) {
				gl.glDisable(GL10.GL_CULL_FACE);
				gl.glScalef(-1.0f, 1, 1);
			}
	        sprites[type].draw(gl, BOAT_TEXTURE_ATLAS_ARRAY[type]);
	        
	        if (direction == DIR_REVERSE) {
	        	gl.glEnable(GL10.GL_CULL_FACE);
	        }
	        gl.glPopMatrix();
	        
	        handleDirection();
		}
	}
	
	private void handleDirection()
	{	
		// Only move the boat when time has passed since the last draw
		if (Timing.getDrawDelay() != 0.0f) {
			if (direction == DIR_FORWARD) {
				x += (xSpeed * Timing.getDrawDelay());
			}
			else {
				x -= (xSpeed * Timing.getDrawDelay());
			}
			
			if (direction == DIR_FORWARD && x >= xEndPos){
				reset();
			}
			else if (direction == DIR_REVERSE && x <= xStartPos) {
				reset();
			}
		}
	}
	
	private void reset() {
		randomize();
	}
	
    void setTextureAtlasId(TextureAtlas textureAtlas) {
		TextureAtlas.setAtlasTexIdArray(textureAtlas, BOAT_TEXTURE_ATLAS_ARRAY, BOAT_TEXTURE_ARRAY);
	}
    
    private void loadPrefs() {
    	oldUserSelectedPreferenceBoatType = userSelectedPreferenceBoatType;
    	userSelectedPreferenceBoatType = Prefs.getSelectedBoatType(context);
    	
    	// A changed preference swaps the type, height and speed in place without resetting x, so
    	// the new boat carries on from the current position.
    	if (oldUserSelectedPreferenceBoatType != userSelectedPreferenceBoatType) {
	    	setType();
	    	setBoatParams();
    	}
    }
    
    public void onResumeCallback() {
    	loadPrefs();
    }
    
    public void onSurfaceChanged(GL10 gl, int width, int height) {
   		loadPrefs();
    }
}
