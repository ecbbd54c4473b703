/*
 * OpenGL live wallpaper service whose engine drives a SceneRenderer. The engine loads preferences
 * into the renderer and into two offset helpers. Each frame it turns either the auto-pan helper's
 * offsets or the launcher's latest scroll offsets into a horizontal strafe and an offset call on
 * the renderer. Launcher offsets are only stored when they arrive and are applied in onDrawFrame,
 * and touches and resume events are passed on to the renderer.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.elvodex.livewallpaper.tools.OffsetsChangedHelper;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.opengl.GLWallpaperService;

public class CustomWallpaperService extends GLWallpaperService {
    private static final String LOGTAG = Prefs.createLogtag("CWS");

    static final boolean DEBUG_SIDE_CONTROLS = false;
    static final boolean DEBUG_ZOOM_CONTROL = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		return new MyEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class MyEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener, ISceneRendererListener {
	    private OffsetsChangedHelper mOffsetsChangedHelper;
	    private int autoPanValue;
	    private int sceneSectionLockValue;
	    private boolean centerEverythingEnabled;
		
		private float mPreviousX;
		private float mPreviousY;
		
	    private final float TOUCH_SCALE_FACTOR = 180.0f / 320; 
		
		private long mTouchDownTime;

		private final float STRAFE_MULTIPLIER = 1.5f;

	    private SceneRenderer renderer;
	    private SharedPreferences prefs;

	    private int mHeight = 0;//y
	    private int mWidth = 0; //x

	    private final float MAX_SCENE_FOV = 90.0f;
	    private AutoPanHelper mAutoPanHelper = new AutoPanHelper(AutoPanHelper.TYPE_LINEAR_STRAFE);
	    
	    public MyEngine() {
	        super();
	        renderer = new SceneRenderer(CustomWallpaperService.this);
	        renderer.setSceneRendererListener(this);
	        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        prefs.registerOnSharedPreferenceChangeListener(this);
	        // This runs before onCreate, so mOffsetsChangedHelper is still null; only the
	        // renderer, the auto-pan helper and the cached values load, with a null key.
	        loadPrefs(null);

	        setRenderer(renderer);

	        //check GL errors and log GL calls
	        setDebugFlags(3);
	        setRenderMode(RENDERMODE_CONTINUOUSLY);
	        setTouchEventsEnabled(true);
	    }

	    @Override
	    public void onCreate(SurfaceHolder surfaceHolder) {
	        super.onCreate(surfaceHolder);
	        this.renderer.onCreate(isPreview());
	        // Built here, not in the constructor, because it takes isPreview() from the created
	        // engine.
	        mOffsetsChangedHelper  = new OffsetsChangedHelper(1.0f, isPreview());
	    }

	    @Override
	    public void onSurfaceCreated(SurfaceHolder holder) {
	        super.onSurfaceCreated(holder);
	    }

	    @Override
	    public void onSurfaceDestroyed(SurfaceHolder holder) {
	        super.onSurfaceDestroyed(holder);
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Stops preference callbacks into this engine once it is destroyed.
	        prefs.unregisterOnSharedPreferenceChangeListener(this);
	    }

	    @Override
	    public void onVisibilityChanged(boolean visible) {
	        super.onVisibilityChanged(visible);
	        if (visible) {
	        	FlurryUtils.onStartSession(CustomApplication.getContext());

	        	// Applies the stored offsets again on becoming visible; -1 stands in for the step
	        	// and pixel values, and since -1 is not 0 the single-page check in
	        	// offsetsChangedWorker does not fire.
	        	offsetsChangedWorker(mOffsetsChangedHelper.getCurrentOffsetX(), mOffsetsChangedHelper.getCurrentOffsetY(), -1, -1, -1, -1);
	        } else {
	        	FlurryUtils.onEndSession(CustomApplication.getContext());
	        }
	    }

	    @Override
	    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	    	// While auto-pan runs, launcher scroll offsets are dropped and only mStrafeY is set,
	    	// to (0.5 - 0.5) x 0.125 = 0.
	    	if (mAutoPanHelper.isEnabled()) {
	    		float mRatioHeight = 0.5f;
		        renderer.mStrafeY = (mRatioHeight - 0.5f) * 0.125f;
	    	} else {
	    		// Only recorded here; onDrawFrame calls offsetsChangedWorker with the helper's
	    		// current offsets when offsetsChanged() is true.
	    		mOffsetsChangedHelper.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	    	}
	    }
	    
	    private void offsetsChangedWorker(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	    	if (autoPanValue == Prefs.AP_OFF && xOffsetStep == 0) {
	    		//do not scroll at all - have it static for autopan also
	    		xOffset = 0.5f;
	    	}
	    	
	    	// Precedence: center-everything forces 0.5; otherwise, with auto-pan off, xOffset
	    	// becomes the section lock offset or, with no lock, the helper's current offset. The
	    	// incoming offset reaches updateStrafe only with auto-pan on.
	    	if (centerEverythingEnabled)
	    		xOffset = 0.5f;
	    	else if (autoPanValue == Prefs.AP_OFF) {
	    		if (sceneSectionLockValue != Prefs.SSL_OFF) {
	    			//section lock enabled
	    			xOffset = Prefs.getSceneSectionLockOffset();
	    		} else { 
					xOffset = mOffsetsChangedHelper.getCurrentOffsetX();
				}
	    	} //else let the updateStrafe handle the offset for auto panning

	    	updateStrafe(xOffset);
	        	
	        // The height ratio is fixed at 0.5, so mStrafeY is always 0 and the renderer always
	        // gets 0.5 as its y offset.
	        float mRatioHeight = 0.5f;

	        renderer.mStrafeY = (mRatioHeight - 0.5f) * 0.125f;
	        
	        renderer.onOffsetsChanged(xOffset, 0.5f, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	    }
	    
	    private void updateStrafe(float xOffset) {
	        // Portrait passes the full 0 to 1 range to getCustomOffset with the helper's
	        // maxImageWidth; landscape passes only 0.4 to 0.6.
	        if (ResourceManager.isPortrait()) {
	        	//entire image width
	        	renderer.mStrafeX = mOffsetsChangedHelper.getCustomOffset(mOffsetsChangedHelper.maxImageWidth, 0, 1, xOffset);
	        } else {
	        	renderer.mStrafeX = mOffsetsChangedHelper.getCustomOffset(mOffsetsChangedHelper.maxImageWidth, 0.4f, 0.6f, xOffset);
	        }
	    }
	    
	    @Override
	    public void onDrawFrame(GL10 gl) {
	        // Auto-pan advances and applies its offsets on every frame, while launcher offsets are
	        // applied only on a frame after they changed.
	        if (mAutoPanHelper.isEnabled()) {
	            mAutoPanHelper.updateOffsets();
	        	offsetsChangedWorker(mAutoPanHelper.xOffset, mAutoPanHelper.yOffset, mAutoPanHelper.xStep, mAutoPanHelper.yStep, mAutoPanHelper.xPixels, mAutoPanHelper.yPixels);
	        } else if (mOffsetsChangedHelper.offsetsChanged()){
				offsetsChangedWorker(mOffsetsChangedHelper.getCurrentOffsetX(), mOffsetsChangedHelper.getCurrentOffsetY(), -1, -1, -1, -1);
	        }
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        this.renderer.onResumeCallback();
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	    }
	    
	    @Override
	    public void onTouchEvent(MotionEvent motionEvent) {
	        // The renderer sees each touch before the offset helper, and both see it before the
	        // base engine.
	        renderer.onTouchEvent(motionEvent);
	        mOffsetsChangedHelper.onTouchChangeOffsets(motionEvent);
	        
	    	super.onTouchEvent(motionEvent);
	    }
	    
	    @Override
	    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    	super.onSurfaceChanged(holder, format, width, height);
	    	
	    	mWidth = width;
	        mHeight = height;
	    }

	    @Override
	    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	        loadPrefs(key);
	    }

	    public void loadPrefs(String key) {
	    	// The key is null on the first load from the constructor and is the changed key
	    	// afterwards; the renderer and both helpers update before the cached auto-pan, section
	    	// lock and center values are read again.
	    	renderer.onSharedPreferenceChanged(prefs, key);
	        
	        if (mOffsetsChangedHelper != null)
		        mOffsetsChangedHelper.onPreferenceChanged(key);
	        
	        mAutoPanHelper.onPreferenceChanged(key);
	        
		    autoPanValue = Prefs.getAutoPanValue();
		    sceneSectionLockValue = Prefs.getSceneSectionLockValue();
		    centerEverythingEnabled = Prefs.getCenterEverythingEnabled(); 
	    }
	    
	}

}
