/*
 * Moves one textured cloud from left to right across the sky, drawing it and then advancing it by
 * its speed times the frame delay on each draw call. Each cloud randomly picks one of three
 * textures and a size class, and the size sets its scale, height, depth and speed multiplier. When
 * a cloud passes the right end of its path it respawns at the left end with a new type and size,
 * and its listener is told. The speed preference and the shared color filter are read again on
 * surface change and on resume, and setTextureAtlasId fills the atlas texture ids used when
 * drawing.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Cloud extends Sprite {
	private static final String LOGTAG = Prefs.createLogtag(Cloud.class.getSimpleName());

	private static final boolean TEST_CLOUDS = false;
	
	private static final float BASE_Y = 0.075f;
	private static final float BASE_Z = -0.9f;
	
	private static final int SMALL = 0;
	private static final int MEDIUM = 1;
	private static final int LARGE = 2;
	
	private static final int[] CLOUD_TEXTURE_ARRAY = {
		R.drawable.cloud_1,
		R.drawable.cloud_2,
		R.drawable.cloud_3
	};

	static final int NUM_CLOUD_TYPES = CLOUD_TEXTURE_ARRAY.length;
	static final int NUM_DIFFERENT_VELOCITIES = 3;
	/**
	 * Three textures times three velocity classes gives 9.
	 */
	static final int TOTAL_NUM_OF_CLOUDS = NUM_CLOUD_TYPES * NUM_DIFFERENT_VELOCITIES;

	private int[] cloudTextureAtlasIdArray = new int[CLOUD_TEXTURE_ARRAY.length];

	private float baseVelocity;
	private float xStartPos, xEndPos;
	private float xPos = -100;//-100 marks a position that has not been set yet
	private float yPos;
	private float zPos;
	private float cloudVelocity;
	
	private int cloudNumber;
	private int cloudType;
	private int cloudSize;
	
	private float velocityVariance;
	private float velocityMultiplier;//bigger is faster, used for bigger cloud size
	
	private float baseCloudScaleFactor;
	private float cloudScaleFactor;
    
	private float pixelScale;
    private float[] cloudShadowRGB;
    
	private Random generator;
	
	public interface ICloudListener {
		public void onReset();
	}
	private ICloudListener mCloudListener; 
	
	private Context mContext;
	
	public Cloud(Context context, int cloudNum, ICloudListener cloudListener) {
		super(context, CLOUD_TEXTURE_ARRAY, 1.0f);
		mCloudListener = cloudListener;
		generator = new Random();
		// The type is drawn from 0 to 2, and init derives size, speed and position from it.
		init(context, cloudNum, generator.nextInt(NUM_CLOUD_TYPES), generator.nextInt(NUM_DIFFERENT_VELOCITIES));
	}

	private void init(Context context, int cloudNum, int cloudType, int velocityType) {
		mContext = context;
		cloudShadowRGB = decreaseColors(SceneRenderer.colorFilterRGB);
		baseCloudScaleFactor = .10f;
		cloudNumber = cloudNum;
		this.cloudType = cloudType;
		// Order matters: the size must be set before initMoreSettings switches on it, and
		// baseVelocity must be loaded before initMoreSettings calls setCloudVelocity, or the speed
		// would be computed from 0.
		setCloudSize();
		loadPrefValues();
		initMoreSettings();
	}
	
	/** Unique setup for cloudType */
    private void setCloudSize() {
		cloudSize = -1;
		switch(this.cloudType) {
		case 0:
		case 1:
		case 2:
			// nextInt(2) + 1 yields 1 or 2, so these types become MEDIUM or LARGE; types 3 and 4
			// get SMALL or MEDIUM, and any other type keeps -1, which no size branch handles.
			cloudSize = generator.nextInt(2) + 1;
			break;
		case 3:
		case 4:
			cloudSize = generator.nextInt(2);
			break;
		}
		//force small size
		if (TEST_CLOUDS) {
			cloudSize = SMALL;
		}
    }
    
    private void loadPrefValues() {
		float baseVelocityDivisor = Prefs.getCloudSpeed(mContext);
        // Reciprocal of the preference, so a larger preference value gives a slower cloud; for
        // example 4 gives a base velocity of 0.25.
        baseVelocity = 1.0f / baseVelocityDivisor;
    }
	
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		cloudShadowRGB = decreaseColors(SceneRenderer.colorFilterRGB);
		
		loadPrefValues();
		setCloudVelocity();
        		
    	xStartPos = -1.5f;
		// With a start of -1.5 this gives 1.5 - 0.375 = 1.125, so the path ends a quarter short of
		// the mirrored start.
		xEndPos = -xStartPos - (0.25f * -xStartPos);

		//randomize on initial creation
		if (xPos == -100) {
			xPos = Utils.getRandomFloat(generator, xStartPos, xEndPos);
		} else {
			if (xPos < xStartPos) 
				xPos = xStartPos;
		}
	}
	
	@Override
	public void onResumeCallback() {
		cloudShadowRGB = decreaseColors(SceneRenderer.colorFilterRGB);
		
		loadPrefValues();
		setCloudVelocity();
	}
	
	@Override
    public void draw(GL10 gl) {
    	// Draws at the current position before advancing, so a respawned cloud is first drawn at
    	// the start position on the next call.
    	drawCloud(gl);
        nextFrame();
    }

    private void nextFrame() {
        xPos += cloudVelocity * Timing.getDrawDelay();

        //cloud is off the screen
        if (xPos >= xEndPos) {
            resetCloud();
            mCloudListener.onReset();
        }
    }
    
	private void drawCloud(GL10 gl) {
    	gl.glPushMatrix();
    	
        gl.glTranslatef(xPos, yPos, zPos);
    	// A z scale of 0 flattens the sprite; the push and pop keep this transform from reaching
    	// later draws.
    	gl.glScalef(cloudScaleFactor, cloudScaleFactor, 0);

    	// cloudType indexes both the atlas id array and the sprite's texture list.
    	super.draw(gl, cloudTextureAtlasIdArray[cloudType], cloudType);
    	
    	gl.glPopMatrix();
	}
	
	/**
	 * Mirrors the cloud below the horizon at -BASE_Y, pulled down further by a share of the
	 * cloud's height above BASE_Y: half for SMALL, a quarter for MEDIUM, a tenth for LARGE. For
	 * example a SMALL cloud at y 0.175 gives an offset of -0.05 and a reflection at -0.125.
	 */
	private void drawCloudReflection(GL10 gl) {
        gl.glPushMatrix();
        
        // Culling is off because the negative y scale below mirrors the geometry and flips its
        // winding.
        gl.glDisable(GL10.GL_CULL_FACE);
        
        float yCloudReflectionPos = -BASE_Y;
        
        float offset;
        switch (cloudSize) {
		case SMALL:
        	offset = -((yPos - BASE_Y) * 0.5f);
        	yCloudReflectionPos += offset;
        	determineBlendingFunc(gl);
			break;
        case MEDIUM:
        	offset = -((yPos - BASE_Y) * 0.25f);
        	yCloudReflectionPos += offset;
        	determineBlendingFunc(gl);
        	break;
        case LARGE:
        	offset = -((yPos - BASE_Y) * 0.1f);
        	yCloudReflectionPos += offset;
        	useShadowBlending(gl);
        	break;
		}
        
        // Half-strength filter color at 0.25 alpha; the renderer's blend function and color are
        // restored after the draw so later draws do not inherit them.
        gl.glColor4f(cloudShadowRGB[0], cloudShadowRGB[1], cloudShadowRGB[2], 0.25f);
        
        gl.glTranslatef(xPos, yCloudReflectionPos, zPos);
    	gl.glScalef(cloudScaleFactor * 0.75f, -cloudScaleFactor * 0.75f, 0);
        	gl.glRotatef(75, 1, 0, 0);
        
        super.draw(gl, cloudTextureAtlasIdArray[cloudType], cloudType);
        
		//Set blending to initial values after drawing the reflection
		SceneRenderer.setToInitialBlendFunc(gl);
        
    	//change back the color
        SceneRenderer.setToPrefsColor(gl);
        
        gl.glEnable(GL10.GL_CULL_FACE);
        
        gl.glPopMatrix();
    }
    
    private void useReflectionBlending(GL10 gl) {
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_COLOR);
    }
    
    private void useWhiteShadowBlending(GL10 gl) {
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);
    }
    
    private void useShadowBlending(GL10 gl) {
		gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }
    
    private void determineBlendingFunc(GL10 gl) {
        if (SceneRenderer.blackoutEnabled) 
        	useWhiteShadowBlending(gl);
        else
        	useReflectionBlending(gl);
    }
    
    private void resetCloud() {
		// Respawn at the left end with a fresh type, size, height, scale and speed; xPos is set
		// directly, so the -100 sentinel never comes back.
		xPos = xStartPos;
		cloudType = generator.nextInt(NUM_CLOUD_TYPES);
		setCloudSize();
        initMoreSettings();
    }
    
    private void initMoreSettings() {
        // The variance, asked for between 0 and 1, adds up to the size's whole multiplier again in
        // setCloudVelocity.
        velocityVariance = Utils.getRandomFloat(0, 1);
        float yPosVariance = Utils.getRandomFloat(0, .2f);
        float cloudScaleVariance = Utils.getRandomFloat(-.1f, 0);
        // Example for MEDIUM: scale 3 x 0.10 = 0.30, lowered by the scale variance to between 0.20
        // and 0.30, and height 0.075 + 0.04875 plus up to 0.2. LARGE clouds take only a quarter of
        // the height variance, at most 0.05.
        switch (cloudSize) {
        case SMALL:
        	cloudScaleFactor = 2 * baseCloudScaleFactor;
        	yPos = BASE_Y + .01875f;
        	zPos = BASE_Z + .225f;
        	velocityMultiplier = 0.75f;
        	yPos += yPosVariance;
        	break;
        case MEDIUM:
        	cloudScaleFactor = 3 * baseCloudScaleFactor;
        	yPos = BASE_Y + .04875f;
        	zPos = BASE_Z + .2925f;
        	velocityMultiplier = 1.0f;
        	yPos += yPosVariance;
        	break;
		case LARGE:
        	cloudScaleFactor = 4 * baseCloudScaleFactor;
	    	yPos = BASE_Y + .075f;
	    	zPos = BASE_Z + .45f;
	    	velocityMultiplier = 1.25f;
	    	yPos += .25f * yPosVariance;
			break;
        }
        
        cloudScaleFactor += cloudScaleVariance;
        
        // Recomputed here because the multiplier and variance have just changed.
        setCloudVelocity();
    }
    
	public int getCloudNumber() {
		return cloudNumber;
	}
	
	public int getCloudSize() {
		return cloudSize;
	}
	
	/**
	 * For reflections
	 */
    private float[] decreaseColors(float[] tempFloat) {
    	// A new array, so the renderer's shared colorFilterRGB is left unchanged.
    	float[] tempRGB = new float[tempFloat.length];
    	for (int i = 0; i < tempRGB.length; i++) {
    		tempRGB[i] = tempFloat[i] * 0.5f;
    	}
    	
    	return tempRGB; 
    }

    private void setCloudVelocity() {
		// Equals baseVelocity x multiplier x (1 + variance): a base of 0.25, LARGE at 1.25 and a
		// variance of 0.4 give 0.25 x 1.25 x 1.4 = 0.4375.
		cloudVelocity = baseVelocity * (velocityMultiplier + (velocityMultiplier * velocityVariance));
    }

	public void setTextureAtlasId(TextureAtlas textureAtlas) {
		// Until this runs, every atlas id is 0.
		setAtlasTexIdArray(textureAtlas, cloudTextureAtlasIdArray, CLOUD_TEXTURE_ARRAY);
	}
	
	private void setAtlasTexIdArray(TextureAtlas textureAtlas, int[] atlasTexIdArray, int[] resourceArray) {
		// Entries match by index, so resource i maps to atlas id i.
		for (int i = 0; i < resourceArray.length; i++) {
			atlasTexIdArray[i] = textureAtlas.getTexture(resourceArray[i]);
		}
	}
}
