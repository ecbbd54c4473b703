/*
 * Implements GLWallpaperService.Renderer for the beach wallpaper, owning the ResourceManager,
 * Timing, AdManager and SceneObj and setting the OpenGL ES 1.x state around them. onSurfaceCreated
 * loads textures and fixes global state: blending on, depth test off, back faces culled.
 * onSurfaceChanged sets the viewport and a perspective projection whose field of view adapts to
 * the aspect ratio. onDrawFrame clears the frame, positions the whole scene, advances timers and
 * ads, draws the scene, then draws the ads on top. Blackout, color filter and tint values are
 * cached from Prefs in static fields so SceneObj can read them through static helpers. A blackout
 * change noticed at a surface event forces a texture reload.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLDebugHelper;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.elvodex.ads.AdManager;
import com.elvodex.livewallpaper.tools.Timing;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.opengl.GLWallpaperService;

public class SceneRenderer implements GLWallpaperService.Renderer {
	private static final String LOGTAG = Prefs.createLogtag("SR");

	private Context mContext;

	public Timing					mTiming;
	
	public ResourceManager			mResManager;
	public AdManager				mAdManager;
	
	static final int FG = 1;
	static final int MIDDLE = 2;
	static final int BG = 3;
	

	/**
	 * Set to -0.1875 in onSurfaceChanged and 0 before then; every frame shifts the whole scene by
	 * it.
	 */
	private static float WHOLE_SCENE_Z_OFFSET;
	public SceneRenderer( Context context ) {
		this.mContext = context;
						
		// The ResourceManager is loaded before it is handed to AdManager, and the Prefs values are
		// cached before SceneObj exists.
		mResManager	= new ResourceManager(CustomApplication.getContext());
				
		mResManager.loadResources();
		
		mTiming			= new Timing();
		
		mAdManager			= new AdManager(mContext, mResManager);
		
		loadPrefsColor();
		loadBlackoutSetting();
		loadColorFilterSetting();
		sceneObj = new SceneObj( mContext );
	}
	
	/**
	 * The static copy is read by SceneObj while drawing. The instance copy lets surface events
	 * detect that the blackout preference changed since it was last loaded.
	 */
	static boolean blackoutEnabled;
	private boolean mBlackoutEnabled;
	/**
	 * Indices 0 to 2 are read as RGB; loadPrefsColor fills it in the constructor.
	 */
	static float[] colorFilterRGB;
	private static int colorFilterValue;

	SceneObj sceneObj;	
	
	public void update(){
		mTiming.update();
				
		// The ad manager is always updated with a delta of 0.
		mAdManager.update(0.0f);
	}
	
	public void onCreate( boolean isPreview ){
		mAdManager.setIsPreview( isPreview );
	}
	
	public void onTouchEvent( MotionEvent event ){
		// Only ACTION_DOWN events reach the ad manager.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if( mAdManager.handleTouch(event) ){
				
			}
		}
	}
	
	/**
	 * Home-screen offsets are ignored, so the scene does not scroll between pages.
	 */
	public void onOffsetsChanged( float xOffset, float yOffset, float xStep, float yStep,  int xPixels,  int yPixels) {}
	
	private ISceneRendererListener sceneRendererListener = null;
	public void setSceneRendererListener(ISceneRendererListener listener){
		sceneRendererListener = listener;
	}
	
	

	void onPauseCallback(){
		sceneObj.onPauseCallback();
	}
	
	void onResumeCallback(){
		// The blackout setting is not reread here; it is refreshed on the next surface event
		// instead.
		loadPrefsColor();
		loadColorFilterSetting();
		sceneObj.onResumeCallback();
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// Wraps only the local gl so each call checks for GL errors and logs argument names; the
		// other callbacks receive the unwrapped object.
		gl = (GL10) GLDebugHelper.wrap(gl, GLDebugHelper.CONFIG_CHECK_GL_ERROR | GLDebugHelper.CONFIG_LOG_ARGUMENT_NAMES, null);
		
		sceneObj.loadTextures(gl, false);
		
		gl.glEnable(GL10.GL_DITHER);
		gl.glPointSize(5f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_FLAT);
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		
	     loadPrefsColor();
	     setToPrefsColor(gl);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// The comparison must run before loadBlackoutSetting refreshes mBlackoutEnabled, or a
		// change would never be seen. A change triggers a forced texture reload.
		if( mBlackoutEnabled != Prefs.getBlackoutEnabled(mContext) ){
			sceneObj.loadTextures(gl, true);
		}
		loadBlackoutSetting();
		setToInitialBlendFunc(gl);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		
		
		// With back faces culled, sprites must be wound to face the camera or they vanish.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glDisable( GL10.GL_LIGHTING ); 
		
		loadColorFilterSetting();
		
		mAdManager.onSurfaceCreated();
		
		System.gc();
   }
	
   public void onSurfaceChanged(GL10 gl, int width, int height) {
        
		// Dimensions are refreshed before the orientation queries below and in SceneObj, which go
		// through ResourceManager.
		mResManager.setDimensions();
		
		WHOLE_SCENE_Z_OFFSET = -0.1875f;
		
    	loadPrefsColor();
		setToPrefsColor(gl);
		
		if( mBlackoutEnabled != Prefs.getBlackoutEnabled(mContext) ){
			sceneObj.loadTextures(gl, true);
		}
		loadBlackoutSetting();
		setToInitialBlendFunc(gl);
		loadColorFilterSetting();
		
		sceneObj.onSurfaceChanged(gl, width, height);

       if( height == 0 ) { 						// prevent divide by zero
           		height = 1;
           	}

        // Divides using the clamped height, while SceneObj above received the original value.
        float aspectRatio		= (float) width / (float) height;
        float aspectRatioDelta;
        if( ResourceManager.isPortrait() ){
        	aspectRatioDelta	= aspectRatio - ResourceManager.BASELINE_PORT_ASPECT_RATIO;
        } else {
        	aspectRatioDelta		= aspectRatio - ResourceManager.BASELINE_LAND_ASPECT_RATIO;
        }
		
		float fovyModifier = 1.0f;
		ResourceManager.AR_TYPE deviceAspectRatioType = ResourceManager.getDeviceAspectRatioType();
		float aspectRatioDeltaModifier = 1.0f;
		if( deviceAspectRatioType == ResourceManager.AR_TYPE.SHORTER ){
			aspectRatioDeltaModifier = 0.5f;
		} else if( deviceAspectRatioType == ResourceManager.AR_TYPE.WIDER ){
			aspectRatioDeltaModifier = 0.9f;
		} else if( deviceAspectRatioType == ResourceManager.AR_TYPE.IDENTICAL ){
			aspectRatioDeltaModifier = 1.0f;
		}
		// fovyModifier = 1 - delta * modifier. Example: an aspect 0.1 above baseline on a WIDER
		// device gives 1 - 0.09 = 0.91, so portrait fovy = 45 * 0.91 = 40.95. Any other AR_TYPE
		// keeps the modifier at 1.0.
		fovyModifier = 1.0f - aspectRatioDelta * aspectRatioDeltaModifier;


		gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);

        gl.glLoadIdentity();
        float baselinefovy;
        // Portrait starts from 45 degrees and landscape from 35; a square surface uses the
        // landscape value. Near and far planes are 0.1 and 100.
        if( height > width){
        	baselinefovy = 45.0f;
        	float fovy = baselinefovy * fovyModifier;
        	GLU.gluPerspective(gl, fovy, aspectRatio, 0.1f, 100.0f);
        } else {
        	baselinefovy = 35.0f;
        	float fovy = baselinefovy * fovyModifier;
        	GLU.gluPerspective(gl, fovy, aspectRatio, 0.1f, 100.0f);
        }

        
        gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glLoadIdentity();
		
		mAdManager.resetPosition( 0f, 0f );
        		
		System.gc();
    }
   
	float mViewAngleX;
	float mViewAngleY;
	/**
	 * These are added to the scene translation each frame; all of them start at 0.
	 */
	float mStrafeX		= 0.0f;
	float mStrafeY		= 0.0f;
	float x;
	float y;
	float z;
	int pressedX;
	int pressedY;
	boolean drop;
	boolean tap;
	boolean blend		= true;
    
    /**
     * When set, the next frame skips clearing and drawing and only resets the flag.
     */
    boolean screenPressed;
    public void onDrawFrame(GL10 gl) {
    	if( screenPressed ){
    		screenPressed = false;
    	} else {	
    	    
    		// The listener runs before the buffer is cleared.
    		if(sceneRendererListener != null) sceneRendererListener.onDrawFrame(gl);
    	    
    		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    	    
    	    gl.glLoadIdentity();//Replace the current matrix with the identity matrix

    	    // Scene depths combine with this: with z at 0, the sky lands at -0.1875 + 3 * -0.45 =
    	    // -1.5375.
    	    gl.glTranslatef( mStrafeX + x, mStrafeY + y, z );
        
    		gl.glTranslatef(0, 0, WHOLE_SCENE_Z_OFFSET);

    	    // Advances timing and ads before drawScene reads the draw delay.
    	    update();
    	    
    	    sceneObj.drawScene(gl);    	    
    	    
	       	// Ads are drawn last so they appear over the scene.
	       	mAdManager.draw(gl);
	       	
	    	mTiming.updateFps();

    	}
    }

    public void release(){
    	sceneObj.release();
    	System.gc();
    }
    
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		sceneObj.onPreferenceChanged(key);
		
		mAdManager.onPreferenceChanged( key );
		
	}

	private void loadPrefsColor(){
		colorFilterRGB	= Prefs.getColorFilterRGB(mContext);
	}
	/**
	 * Keeps the static and instance copies equal after each load.
	 */
	private void loadBlackoutSetting(){
		blackoutEnabled = Prefs.getBlackoutEnabled(mContext);
		mBlackoutEnabled = Prefs.getBlackoutEnabled(mContext);
	}
	private void loadColorFilterSetting(){
		colorFilterValue = Prefs.getColorFilterValue(mContext);
	}

	public static boolean acceptableColorFilter(){
		boolean result;
		switch( colorFilterValue ){
		case 1:
		case 5:
			//deactivate sky
			result = false;
			break;
		default:
			// Any other value is accepted, including the default 0 seen before
			// loadColorFilterSetting runs.
			result = true;
	}
		
		return result;
	}	

	public static void setToPrefsColor(GL10 gl){
		// Alpha is fixed at 1.
		gl.glColor4f(colorFilterRGB[0], colorFilterRGB[1], colorFilterRGB[2], 1.0f );
	}
	
	public static void setToInitialBlendFunc(GL10 gl){
		if( blackoutEnabled ){
			setToBlackoutBlendFunc(gl);
		} else {
			setToStandardColorBlendFunc(gl);
		}
	}
	
	public static void setToStandardColorBlendFunc(GL10 gl){
		/*
		glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA) makes it so
		that the background graphics' alphas are used,
		but the things drawn over it can use it or not.
		Things drawn over it should have an alpha
		component set to 1 or 0.  Anything in between is
		going to show up in the alpha of the background
		graphics as well.
		*/	
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static void setToBlackoutBlendFunc(GL10 gl){
		// A source factor of zero adds none of the sprite's color, and the destination is scaled
		// by 1 - source alpha. Opaque sprite pixels become black and transparent ones leave the
		// background unchanged.
		gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public static void prepareBlending(GL10 gl){
		gl.glEnable(GL10.GL_BLEND);
	}

	public static void disableBlending(GL10 gl){
		gl.glDisable(GL10.GL_BLEND);
	}
    
    public static void disableLighting(GL10 gl) {
        gl.glDisable(GL10.GL_LIGHTING);
    }
    public static void enableLighting(GL10 gl) {
    	gl.glEnable(GL10.GL_LIGHTING);
    }
    public static void disableCulling(GL10 gl) {
        gl.glDisable(GL10.GL_CULL_FACE);
    }
    public static void enableCulling(GL10 gl) {
    	gl.glEnable(GL10.GL_CULL_FACE);
    }
    public static void disableDepthTest(GL10 gl) {
        gl.glDisable(GL10.GL_DEPTH_TEST);
    }
    public static void enableDepthTest(GL10 gl) {
    	gl.glEnable(GL10.GL_DEPTH_TEST);
    }
	
	/**
	 * Pushes the projection matrix and replaces it with a pixel-coordinate ortho view (origin
	 * bottom-left), with culling and blending turned off. The modelview is left as identity, and
	 * each call must be paired with switchBackToFrustum, which pops the projection.
	 */
	public static void switchToOrtho(GL10 gl) {
		SceneRenderer.disableCulling(gl);
		SceneRenderer.disableBlending(gl);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0f, ResourceManager.screenWidth, 0f, ResourceManager.screenHeight, -5f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	/**
	 * Turns culling and blending back on whatever their earlier state, and restores the pushed
	 * projection without resetting the modelview.
	 */
	public static void switchBackToFrustum(GL10 gl){
		SceneRenderer.enableCulling(gl);
		SceneRenderer.prepareBlending(gl);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

}
