/*
 * Builds and draws the beach scene as layered textured sprites using OpenGL ES 1.x fixed-function
 * transforms. The constructor creates each sprite, pack, drip and cloud once. loadTextures then
 * fills a TextureAtlas and hands each object its texture, so it must run after construction and
 * before the first drawScene. drawScene draws from back to front: sky, clouds, ocean and waves,
 * boat, dolphins and seagulls, palm with shadow, then drink and drips. Each layer sits inside a
 * push/pop pair so its transforms stay local, and with depth testing off in the renderer, draw
 * order decides what covers what. Screen orientation and the center-everything preference choose
 * static offsets for the palm and drink, while the pack and cloud counts are reread from Prefs on
 * resume and on surface change.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;
import android.util.Log;

import com.elvodex.livewallpaper.tools.Timing;

import javax.microedition.khronos.opengles.GL10;

public class SceneObj {
	private static final String LOGTAG = Prefs.createLogtag("SO");
	
	private Context mContext;

	private static final float MIDDLE_SCALE_VALUE	= 1.25f;
	/**
	 * Set only in onSurfaceChanged (1.0 portrait, 1.15 landscape); it is 0 until then, so the sky
	 * is scaled to nothing before the first surface change.
	 */
	private static float SKY_SCALE;
	private static final float SKY_SCALE_PORT				= 1.0f;
	private static final float SKY_SCALE_LAND				= 1.15f;
	
	private static final float SCALE					= 1.0f;
	private static final float PALM_SCALE				= SCALE * .75f;
	/**
	 * Half the palm scale: 0.5 * 0.75 = 0.375.
	 */
	private static final float PALM_SHADOW_SCALE		= SCALE * .5f * .75f;
	/**
	 * Chosen by setPalmTreePosition and added to the palm's base x of 0.3 in drawScene.
	 */
	private static float TREE_X_OFFSET;
	private static final float TREE_X_OFFSET_NORMAL_PORT	= 0.0f;
	private static final float TREE_X_OFFSET_NORMAL_LAND	= 0.055f;
	private static final float TREE_X_OFFSET_CENTERED_PORT	= -.225f;
	private static final float TREE_X_OFFSET_CENTERED_LAND	= 0.0f;
	private static final float TREE_Y_OFFSET				= 0.15f;
	
	private static final float DOLPHINS_Y_OFFSET		= 0.075f;
	private static final float BOATS_Y_OFFSET			= 0.125f;
	
	private static final float CLOUDS_Y_OFFSET 			= 0.19f;
	
	private static final float BG_Y_OFFSET				= 0.4f;
	
	/**
	 * Layers use multiples of this depth: sky 3x (-1.35), ocean, boat and animals 2x (-0.9),
	 * clouds and palm 1x (-0.45), all relative to the renderer's whole-scene offset.
	 */
	private static final float Z_OFFSET					= -0.45f;
	private static final float MIDDLE_Z_OFFSET			= 2f;
	private static final float BG_Z_OFFSET				= 3f;
	private static final float FG_Z_OFFSET				= 1f;
	
	
	
	private Sprite	sky								= null;
	private Sprite	oceanUpper						= null;
	private Sprite	tropicalDrink					= null;
	
	private Waves	waves							= null;
	private Sprite	tree							= null;
	private Sprite	palmShadow						= null;
	
	private Boat	boat							= null;
	
	private Sprite	dolphinSprite						= null;
	/**
	 * Holds Dolphin.TOTAL_PACKS packs; drawScene draws only the first currentDolphinPackNumber of
	 * them.
	 */
	private DolphinPack packs[]							= null;
	
	private Sprite	seagullSprite						= null;
	private SeagullPack seagullPacks[]					= null;
	
	private TDDrip tdDrips[]							= null;
		
	private SpriteGroup clouds							= null;
	
	private TextureAtlas mTextureAtlas			= null;
	
	private int currentDolphinPackNumber;
	/**
	 * drawScene uses these Prefs counts as loop bounds into packs and seagullPacks, so each must
	 * stay within that array's length.
	 */
	private void loadPackNumbers(){
		currentDolphinPackNumber	= Prefs.getDolphinPackCount(mContext);
		this.currentSeagullPackNumber	= Prefs.getSeagullPackCount(mContext);
	}
	private int currentSeagullPackNumber;

	private int currentCloudCount;
	private void loadCloudCount(){
		// Passed to clouds.draw to limit how many clouds are drawn each frame.
		currentCloudCount	= Prefs.getCloudCount(mContext);
	}
	
	/**
	 * Assigned only in onPreferenceChanged, so it stays false until a preference changes.
	 */
	private boolean centerEverythingEnabled;
	/**
	 * Creates the scene objects without touching GL; they get no textures until loadTextures runs.
	 */
	public SceneObj( Context context ) {
		this.mContext = context;
		
		
			sky							= new Sprite(mContext, R.drawable.sky, SCALE * 1.5f);
			oceanUpper					= new Sprite(mContext, R.drawable.ocean_upper, SCALE);
			tropicalDrink				= new Sprite(mContext, R.drawable.tropical_drink, SCALE * 0.25f);
			
			
			tree					= new Sprite(mContext, R.drawable.palm, PALM_SCALE);		
			palmShadow				= new Sprite(mContext, R.drawable.palm_shadow, PALM_SHADOW_SCALE);
			
			
			// One dolphin Sprite and one seagull Sprite are shared by every pack of that kind.
			dolphinSprite				= new Sprite(mContext, R.drawable.dolphin_01, SCALE * 0.08f );	
			seagullSprite				= new Sprite(mContext, R.drawable.seagull_01, SCALE * 0.10f);

			loadPackNumbers();
			
			packs						= new DolphinPack[Dolphin.TOTAL_PACKS];
			for( int i = 0; i<Dolphin.TOTAL_PACKS; i++){
				// Each pack receives its index i.
				packs[i] = new DolphinPack( mContext, dolphinSprite, i );
			}			
			seagullPacks						= new SeagullPack[Seagull.TOTAL_PACKS];
			for( int i = 0; i<Seagull.TOTAL_PACKS; i++){
				seagullPacks[i] = new SeagullPack( mContext, seagullSprite, i );
			}
			tdDrips						= new TDDrip[TDDrip.NUM_DRIPS];
			for( int i = 0; i<TDDrip.NUM_DRIPS; i++){
				tdDrips[i] = new TDDrip( mContext, i );
			}
				
		
			waves					= new Waves(mContext);

			boat					= new Boat(mContext);
			
			loadCloudCount();
			clouds = new SpriteGroup();		
			for( int i = 0; i<Cloud.TOTAL_NUM_OF_CLOUDS; i++){
				// Each cloud gets its index and a reference to the group it is added to; sort() is
				// called once, after all of them are in.
				clouds.add(new Cloud(mContext, i, clouds));
			}
			clouds.sort();
	}
	
	/**
	 * Ignores the key: any preference change rereads the center flag and repositions both the palm
	 * and the drink.
	 */
	public void onPreferenceChanged( String key ){
		this.centerEverythingEnabled	= Prefs.getCenterEverythingEnabled();
		setPalmTreePosition();
		setTropicalDrinkPosition();
	}
	
	void onPauseCallback(){
	}
	
	void onResumeCallback(){
		
		sky.onResumeCallback();
		boat.onResumeCallback();
		waves.onResumeCallback();
		
		tree.onResumeCallback();
		
		clouds.onResumeCallback();
		for( int i = 0; i<TDDrip.NUM_DRIPS; i++){
			tdDrips[i].onResumeCallback();
		}
		// Counts are reread so preference changes made while paused take effect on the next frame.
		loadPackNumbers();
		loadCloudCount();
	}
	
	public void onSurfaceChanged( GL10 gl, int w, int h ){
		sky.onSurfaceChanged(gl, w, h);
		boat.onSurfaceChanged(gl, w, h);
		waves.onSurfaceChanged(gl, w, h);
		tree.onSurfaceChanged(gl, w, h);		
		clouds.onSurfaceChanged(gl, w, h);
		for( int i = 0; i<TDDrip.NUM_DRIPS; i++){
			tdDrips[i].onSurfaceChanged(gl, w, h);
		}
		loadPackNumbers();
		loadCloudCount();
		// Height greater than width is portrait; a square surface gets the landscape scale.
		// Example: 1080x1920 gives 1.0 and 1920x1080 gives 1.15.
		if( h > w){
			SKY_SCALE = SKY_SCALE_PORT;
		} else {
			SKY_SCALE = SKY_SCALE_LAND;
		}
	
		// Positions are recomputed here because ResourceManager.isPortrait may have changed with
		// the new size.
		setPalmTreePosition();
		setTropicalDrinkPosition();
	}
	
	/**
	 * Example: portrait with centering on gives -0.225, so the palm sits at x = 0.3 - 0.225 =
	 * 0.075.
	 */
	private void setPalmTreePosition(){
		if( ResourceManager.isPortrait() ){
			if( centerEverythingEnabled ){
				TREE_X_OFFSET = TREE_X_OFFSET_CENTERED_PORT;
			} else {
				TREE_X_OFFSET = TREE_X_OFFSET_NORMAL_PORT;
			}
		} else { //landscape
			if( centerEverythingEnabled ){
				TREE_X_OFFSET = TREE_X_OFFSET_CENTERED_LAND;
			} else {
				TREE_X_OFFSET = TREE_X_OFFSET_NORMAL_LAND;
			}
		}
	}
	
	/**
	 * Set by setTropicalDrinkPosition. The landscape values are the portrait ones times 0.55 (x
	 * -0.1485, y -0.00275), and centered landscape x is -0.1.
	 */
	private static float TROP_DR_X;
	private static float TROP_DR_Y;
	private static final float TROP_DR_X_NORMAL_PORT	= -0.27f;
	private static final float TROP_DR_X_NORMAL_LAND	= -0.27f*0.55f;
	private static final float TROP_DR_Y_NORMAL_PORT	= -0.005f;
	private static final float TROP_DR_Y_NORMAL_LAND	= -0.005f*0.55f;
	
	private static final float TROP_DR_X_CENTERED_PORT	= -0.025f;
	private static final float TROP_DR_X_CENTERED_LAND	= -0.025f * 4f;
	
	private void setTropicalDrinkPosition(){
		if( ResourceManager.isPortrait() ){
			if( centerEverythingEnabled ){
				TROP_DR_X = TROP_DR_X_CENTERED_PORT;
			} else {
				TROP_DR_X = TROP_DR_X_NORMAL_PORT;
			}
			// Centering changes only x; y depends on orientation alone.
			TROP_DR_Y = TROP_DR_Y_NORMAL_PORT;
		} else { //landscape
			if( centerEverythingEnabled ){
				TROP_DR_X = TROP_DR_X_CENTERED_LAND;
			} else {
				TROP_DR_X = TROP_DR_X_NORMAL_LAND;
			}
			TROP_DR_Y = TROP_DR_Y_NORMAL_LAND;
		}
	}
	
	public void drawScene( GL10 gl ) {
		
		// The sky is skipped in blackout mode or when acceptableColorFilter rejects the current
		// filter value (1 or 5).
		if(SceneRenderer.blackoutEnabled || !SceneRenderer.acceptableColorFilter() ){
		} else {
			gl.glPushMatrix();
				gl.glTranslatef(0, 0, 3*Z_OFFSET);
				// A z scale of 0 flattens the sprite. The y shift that follows is applied in
				// scaled units, so BG_Y_OFFSET moves the sky 0.4 * 1.15 = 0.46 in landscape.
				gl.glScalef(SKY_SCALE, SKY_SCALE, 0.0f );
				gl.glTranslatef( 0f, BG_Y_OFFSET, 0f );
				sky.draw(gl);
				
			gl.glPopMatrix();
		}
		
		gl.glPushMatrix();
			gl.glTranslatef(0, CLOUDS_Y_OFFSET, Z_OFFSET);
			clouds.draw(gl,currentCloudCount);
		gl.glPopMatrix();
		
		gl.glPushMatrix();
			// The middle layer sits at 2 * Z_OFFSET = -0.9, is moved down slightly and is enlarged
			// by 1.25.
			gl.glTranslatef(0, -0.141f, 2f*Z_OFFSET);		
	    	gl.glScalef(MIDDLE_SCALE_VALUE, MIDDLE_SCALE_VALUE, 0.0f );	    	
	    	
	    	
	    	gl.glPushMatrix();
	    		gl.glTranslatef(0f, -0.025f, 0f);	    		
	    		// In blackout mode the ocean and waves still use the standard color blend.
	    		// setToInitialBlendFunc afterwards restores the blackout blend for the layers that
	    		// follow.
	    		if( SceneRenderer.blackoutEnabled ){
	    			SceneRenderer.setToStandardColorBlendFunc(gl);
	    		}
	    		gl.glPushMatrix();
	    		// This shift is in the 1.25-scaled space of the middle layer.
	    		gl.glTranslatef(0f, 0.375f, 0f );
	    			oceanUpper.draw(gl);
	    		gl.glPopMatrix();
	    		gl.glPushMatrix();
	    			waves.draw(gl);
	    		gl.glPopMatrix();
	    		SceneRenderer.setToInitialBlendFunc(gl);
	    	gl.glPopMatrix();	
		gl.glPopMatrix();	
	    
		gl.glPushMatrix();
			    
	    	// Uses the same depth and scale as the ocean block but without its downward shift, so
	    	// boat and dolphin y offsets are measured from a different origin.
	    	gl.glTranslatef(0, 0, 2f*Z_OFFSET);
	    	gl.glScalef(MIDDLE_SCALE_VALUE, MIDDLE_SCALE_VALUE, 0.0f );
			gl.glPushMatrix();
				gl.glTranslatef(0f, BOATS_Y_OFFSET, 0f);
				boat.draw(gl);
			gl.glPopMatrix();
			
			gl.glPushMatrix();
				gl.glTranslatef(0f, DOLPHINS_Y_OFFSET, 0f);
	    		for( int i = 0; i<currentDolphinPackNumber; i++){
	    			packs[i].draw(gl);
	    		}
	    	gl.glPopMatrix();
	    	
    		// Seagulls get only the shared middle-layer transform; any further placement happens
    		// inside SeagullPack.
    		for( int i = 0; i<currentSeagullPackNumber; i++){
    			seagullPacks[i].draw(gl);
    		}
	    	
		gl.glPopMatrix();	//end of MIDDLE Z-ORDER

		gl.glPushMatrix();
			gl.glTranslatef(0.3f, 0, Z_OFFSET);
			gl.glTranslatef(TREE_X_OFFSET, TREE_Y_OFFSET, 0f);

					
					// skewTree changes the current matrix, so the shadow and the tree drawn after
					// it both inherit the tilt and sway.
					skewTree(gl);	
				
		    		gl.glPushMatrix();		    		
					    // The shadow is tinted with half of the filter color at half alpha.
					    // setToPrefsColor then restores full color at alpha 1 so the tree itself
					    // is not darkened.
					    gl.glColor4f(SceneRenderer.colorFilterRGB[0] * 0.5f, SceneRenderer.colorFilterRGB[1] * 0.5f, SceneRenderer.colorFilterRGB[2] * 0.5f, 0.5f);
					    gl.glTranslatef(0f, -0.41f, 0f);
			    		palmShadow.draw(gl);
			    		SceneRenderer.setToPrefsColor(gl);
		    		gl.glPopMatrix();
					
			        tree.draw(gl);		        

	        gl.glPopMatrix();
	        
	        
	        // The drink and drips get only the whole-scene transform from the renderer, with no
	        // Z_OFFSET.
	        gl.glPushMatrix();
		    gl.glTranslatef(TROP_DR_X, TROP_DR_Y, 0f);
			tropicalDrink.draw(gl);
			
			for( int i = 0; i<TDDrip.NUM_DRIPS; i++){
				tdDrips[i].draw(gl);
			}
		gl.glPopMatrix();
		
	}
	
	private static final float TREE_SWAY_AMPLITUDE = 12.5f;
	private static final float TREE_SWAY_SPEED_FACTOR = 1f;
	private float angle;
	private float treeSwayAngle;
	/**
	 * Tilts the palm 15 degrees about x, then rotates it by treeSwayAngle about the axis (1, 0,
	 * 0.1) around the point x = 2. The angle used is the one from the previous call, because the
	 * update happens after the rotation. The phase advances by 0.9 degrees per unit of draw delay
	 * and wraps to 0 once it passes 360. Example: a delay of 20 adds 18 degrees; at a phase of 90
	 * the sway is 12.5 * sin(90°) = 12.5 degrees.
	 */
	private void skewTree( GL10 gl ){
		gl.glRotatef( 15f, 1f, 0f, 0f );
		gl.glTranslatef(2f, 0f, 0f);
			gl.glRotatef(treeSwayAngle, 1f, 0f, 0.1f);
		gl.glTranslatef(-2f, 0f, 0f);
		if( Timing.getDrawDelay() == 0 ){
			//don't bother calculating it if it's going to round down to zero
		} else {
			angle += 0.9f * Timing.getDrawDelay();
	    	if( angle > 360 ){ 
	    		angle = 0; 
	    	}
	    	treeSwayAngle = (float)(TREE_SWAY_AMPLITUDE * Math.sin( Math.toRadians( angle * TREE_SWAY_SPEED_FACTOR )) );
	    }
	}
	
	public void loadTextures(GL10 gl, boolean force){
		// If neither flag is set, only an error is logged and sprites keep their old texture ids.
		if( Prefs.IS_LW ){
			loadTexturesLW( gl, force );
		} else if( Prefs.IS_SS ){
			loadTexturesSS( gl );
		} else {
			Log.e(LOGTAG,"textures can't be loaded");
		}
	}
	
	/**
	 * force replaces the atlas object. Textures load only when that atlas reports they are not yet
	 * loaded, and a loaded atlas is reused as is.
	 */
	private void loadTexturesLW( GL10 gl, boolean force ){
		
		if( force ||  mTextureAtlas == null ){
			mTextureAtlas	= new TextureAtlas(mContext);
		}

		if( !mTextureAtlas.texturesLoaded()  ){
			mTextureAtlas.loadMultipleTextures( gl );
			projectSpecificLoadTextures();
		} else {
			Log.i(LOGTAG, "textures already loaded");
		}
	}
	
	/**
	 * Always deletes the old atlas's GL textures first, then builds and loads a new atlas.
	 */
	private void loadTexturesSS( GL10 gl ){
		if( mTextureAtlas != null ){
			mTextureAtlas.deleteAllTextures(gl);
		}
		mTextureAtlas	= null; //probably redundant
		
		mTextureAtlas	= new TextureAtlas(mContext);
		mTextureAtlas.loadMultipleTextures( gl );
		projectSpecificLoadTextures();
	}
	
	/**
	 * Must follow loadMultipleTextures. Single sprites get a looked-up texture id, while packs,
	 * drips, boat, waves and clouds receive the whole atlas and look up their own.
	 */
	private void projectSpecificLoadTextures(){
		sky.setTextureAtlasId( 	mTextureAtlas.getTexture(R.drawable.sky) );
		oceanUpper.setTextureAtlasId( 	mTextureAtlas.getTexture(R.drawable.ocean_upper) );
		
		tropicalDrink.setTextureAtlasId( 	mTextureAtlas.getTexture(R.drawable.tropical_drink) );
		tree.setTextureAtlasId( mTextureAtlas.getTexture(R.drawable.palm) );
		palmShadow.setTextureAtlasId( mTextureAtlas.getTexture(R.drawable.palm_shadow) );
		
		for( int i = 0; i<Dolphin.TOTAL_PACKS; i++){
			packs[i].loadTextures( mTextureAtlas);
		}		

		for( int i = 0; i<Seagull.TOTAL_PACKS; i++){
			seagullPacks[i].loadTextures(mTextureAtlas);
		}
		
		for( int i = 0; i<TDDrip.NUM_DRIPS; i++){
			tdDrips[i].setTextureAtlasId( mTextureAtlas);
		}
		
		boat.setTextureAtlasId( mTextureAtlas );
		waves.setTextureAtlasId( mTextureAtlas );
		clouds.setTextureAtlasId( mTextureAtlas );
	}
		
	public void deleteTextures( GL10 gl ){
		// Requires an earlier loadTextures call, since the atlas is null before that.
		mTextureAtlas.deleteAllTextures( gl );
	}
	

	/**
	 * Drops all scene references; the object must not be drawn or reloaded afterwards.
	 */
	public void release(){
		sky = null;
		boat = null;
		waves = null;
		tree = null;
		for( int i = 0; i<Dolphin.TOTAL_PACKS; i++){
			packs[i].release();
		}
		packs = null;
		dolphinSprite = null;
		for( int i = 0; i<Seagull.TOTAL_PACKS; i++){
			seagullPacks[i].release();
		}
		seagullPacks = null;
		seagullSprite = null;		
		for( int i = 0; i<TDDrip.NUM_DRIPS; i++){
			tdDrips = null;
		}
		tdDrips = null;		
		clouds.release();
		clouds = null;
		mTextureAtlas = null;
	}
}
