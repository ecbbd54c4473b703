/*
 * Measures the device screen into static fields and loads, resizes, greys and frees bitmaps from
 * the app's resources. The constructor stores the Resources object in a static field and calls
 * setDimensions, which fills the screen-size fields and derives scaleDownTo from the largest
 * screen dimension. Most static helpers (loadBitmap, getBitmapSize, getResourceId, the
 * aspect-ratio and tablet checks) read those static fields, so a ResourceManager must be
 * constructed first. loadBitmap decodes a resource and, when asked, hands it to
 * createSmallerBitmap, which replaces and recycles the decoded bitmap.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ResourceManager {
	/**
	 * Width divided by height; the landscape value is the reciprocal of 0.6, so it is the portrait
	 * baseline turned sideways.
	 */
	public static final float BASELINE_PORT_ASPECT_RATIO = 0.6f; //screen aspect ratio
	public static final float BASELINE_LAND_ASPECT_RATIO = 1.66666666666f; //screen aspect ratio
	/**
	 * Pixel size of the background art; setDimensions scales BASE_BG_HEIGHT to the device's
	 * largest dimension.
	 */
	public static final float BASE_BG_WIDTH = 1900.0f;
	public static final float BASE_BG_HEIGHT = 1280.0f;
	
	//this is the screen dimension.  changed by orientation from portrait to landscape, etc
	public static int screenWidth;
	public static int screenHeight;
	
	//these are the min and max unrotated/static screen dimensions; static and does NOT change after device rotation
	public static int smallestScreenWidth;
	public static int smallestScreenHeight;
	public static int largestScreenWidth;
	public static int largestScreenHeight;
	public static int maxDimension;
	public static int minDimension;
	
	public static float scale;
	public static int densityDpi;
	public static int orientation;
		
	public static float scaleDownTo;
	public static float SCALED_BG_WIDTH;
	public static float SCALED_BG_HEIGHT;
	
	private Context context;
	/**
	 * Static and overwritten by each constructor; static loaders use it, so it is null until the
	 * first instance exists.
	 */
	private static Resources resources;
	
	private static final String LOGTAG = Prefs.createLogtag("RM");
	
	public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
	public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
	
	/**
	 * Only loadResources and unloadResources toggle this flag; neither decodes nor frees any
	 * bitmap.
	 */
	public boolean bitmapsLoaded = false;
	
	public ResourceManager(Context con) {
		context = con;
		resources = context.getResources();
		bitmapsLoaded = false;
		
		setDimensions();
	}
	
	static public enum AR_TYPE {
		IDENTICAL,
		WIDER,
		SHORTER
	}
	
	/**
	 * Checks the devices current orientation
	 * @return  boolean : TRUE if portrait ; FALSE if landscape
	 */
	static public boolean isPortrait() {
		// Anything other than landscape or square counts as portrait, including the default 0
		// before setDimensions runs.
		return !(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_SQUARE);
	}

	static public float getBaselineAr() {
		return isPortrait() ? BASELINE_PORT_ASPECT_RATIO : BASELINE_LAND_ASPECT_RATIO;
	}
	
	
	/**
	 * Compares width/height with the baseline for the current orientation; e.g. portrait 1080x1920
	 * gives 0.5625, diff -0.0375, so WIDER; landscape 1920x1080 gives 1.777, diff +0.111, also
	 * WIDER. IDENTICAL needs an exact float match, or a NaN diff, which fails both tests.
	 */
	static public AR_TYPE getDeviceAspectRatioType() {
		float deviceAr = (float)screenWidth / (float)screenHeight;
		float diff = isPortrait() ? (deviceAr - BASELINE_PORT_ASPECT_RATIO) : (deviceAr - BASELINE_LAND_ASPECT_RATIO);
		
		
		if ((!isPortrait() && diff > 0) || (isPortrait() && diff < 0)) {
			return AR_TYPE.WIDER;
		}
		if ((!isPortrait() && diff < 0) || (isPortrait() && diff > 0)) {
			return AR_TYPE.SHORTER;
		}
		
		return AR_TYPE.IDENTICAL;

	}
	
	/**
	 * Thresholds are raw pixels of the current screen, not dp; every size passing isXoom also
	 * passes isTablet.
	 */
	static public boolean isTablet() {
		return (ResourceManager.screenWidth >= 600 && ResourceManager.screenHeight >= 600);
	}
	
	static public boolean isXoom() {
		return (ResourceManager.screenWidth >= 800 && ResourceManager.screenHeight >= 800);
	}
	
	public void loadResources() {
		bitmapsLoaded = true;
	}
	
	public static int getScreenDensity() {
		return densityDpi;
	}
	
	/**
	 * Linear scan; an id is shrinkable unless it appears in the exclusion list.
	 */
	public static boolean resourceIsShrinkable(int resourceId) {
		for(int i = 0; i < TextureAtlas.TEXTURES_EXCLUDED_FROM_SHRINK.length; i++) {
			if (resourceId == TextureAtlas.TEXTURES_EXCLUDED_FROM_SHRINK[i]) return false;
		}
		return true;
		
	}
	
	public static boolean isLowQualityDevice() {
		// True only for 160 or 120 dpi screens where at least one current dimension is under 600
		// pixels.
		if ((getScreenDensity() == DisplayMetrics.DENSITY_DEFAULT || getScreenDensity() == DisplayMetrics.DENSITY_LOW) && !isTablet() && !isXoom()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Entries that are not resource references become -1; the TypedArray is recycled only after
	 * all ids are copied out.
	 */
	public static int[] getResourceIds(int arrayId) {
		TypedArray tempRes;
		int[] resourceArray;
		
		tempRes = CustomApplication.getContext().getResources().obtainTypedArray(arrayId);
		resourceArray = new int[tempRes.length()];
		
		for (int i = 0; i < tempRes.length(); i++) {
			resourceArray[i] = tempRes.getResourceId(i, -1);
		}
		tempRes.recycle();
		
		return resourceArray;

	}
	
	/**
	 * Looks the name up as a drawable in the app package; Resources.getIdentifier returns 0 when
	 * nothing matches.
	 */
	public static int getResourceId(String resourceName) {
		return resources.getIdentifier(resourceName, "drawable", Prefs.PACKAGE_NAME);

	}
	
	/**
	 * With inJustDecodeBounds no pixels are allocated; only outWidth, outHeight and the MIME type
	 * are filled in.
	 */
	public static BitmapFactory.Options getBitmapDimensions(Context ctx, int drawableId) {
		BitmapFactory.Options bmd = new BitmapFactory.Options();
		bmd.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(ctx.getResources(), drawableId, bmd);
		return bmd;
	}
	
	public static BitmapFactory.Options getBitmapDimensions(String path) {
		BitmapFactory.Options bmd = new BitmapFactory.Options();
		bmd.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmd);
		return bmd;
	}

	public static String getResourceName(int resourceId) {
		return CustomApplication.getContext().getResources().getResourceEntryName(resourceId);
	}

	 
	/**
	 * A scale of 0 means no extra multiplier; e.g. scaleDownTo 1.5 and scale 0.5 give s = 0.75, so
	 * a 400x200 resource comes back as 300x150.
	 */
	public static Bitmap loadBitmap(int file, Bitmap.Config configType, boolean useScale, float scale) throws OutOfMemoryError {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap;
		
		options.inPreferredConfig = configType;
		
		// Dithering is off, so reduced configs such as ARGB_4444 or RGB_565 quantise colours
		// directly.
		options.inDither = false;
		
		//when scaling manually, decode at the original size
		if (useScale) {
			// With inScaled off, the decode skips density scaling so createSmallerBitmap works
			// from the original pixels.
			options.inScaled = false;
		}
		else {
			// Lets the decoder rescale from the resource folder's density to the screen density.
			options.inScaled = true;
		}
		
		bitmap = BitmapFactory.decodeResource(resources, file, options);
		
		if (useScale) {
			float s;
			s = (scale != 0.0f) ? (scaleDownTo * scale) : scaleDownTo;
			bitmap = createSmallerBitmap(bitmap, file, s, configType);
		}
		
		return bitmap;
	}
	
	/**
	 * The target size comes from the resource's unscaled bounds times factor, not from
	 * originalBitmap. With 400x200 and factor 0.75: target 300x150, centre (150,75), draw offset
	 * (-50,-25); scaling by 0.75 about the centre maps x=-50 to 150+(-200*0.75)=0, so the image
	 * fills the target exactly. The original is recycled, so callers must not touch it afterwards.
	 */
	public static Bitmap createSmallerBitmap(Bitmap originalBitmap, int bitmapId, float factor, Bitmap.Config configType) {
		int[] sdims = getBitmapSize(bitmapId);
		int newWidth = (int) (sdims[0] * factor);
		int newHeight = (int) (sdims[1] * factor);
		
		Bitmap retBitmap = Bitmap.createBitmap(newWidth, newHeight, configType);
		        
		float ratioX = newWidth / (float) originalBitmap.getWidth();
		float ratioY = newHeight / (float) originalBitmap.getHeight();
		float middleX = newWidth / 2.0f;
		float middleY = newHeight / 2.0f;
		
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		Canvas canvas = new Canvas(retBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(originalBitmap, middleX - originalBitmap.getWidth() / 2, middleY - originalBitmap .getHeight() / 2, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		        
		originalBitmap.recycle();
		
		// Only a hint to the VM; the recycled pixels are freed by recycle itself.
		System.gc();
		
		return retBitmap;
	}
	
	public static int[] getBitmapSize(int bitmapId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int[] retSize = new int[2];
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(resources, bitmapId, options);
		retSize[0] = options.outWidth;
		retSize[1] = options.outHeight;
		return retSize;
	}
	
	/**
	 * Decodes every entry of a typed-array resource with the same options, in array order.
	 */
	private static Bitmap[] loadBitmaps(int file, Bitmap.Config bitmapType, boolean useScale, float scale) throws OutOfMemoryError {
		TypedArray imageFiles = resources.obtainTypedArray(file);
		Bitmap[] bArray = new Bitmap[imageFiles.length()];
		for (int i = 0; i < imageFiles.length(); i++) {
			bArray[i] = loadBitmap(imageFiles.getResourceId(i, -1), bitmapType, useScale, scale);
		}
		return bArray;
	}

	/**
	 * Waves, ocean_upper and tropical_drink_drip are the only ids flagged for grayscale
	 * conversion.
	 */
	public static boolean shouldBeGrayscale(int id) {
		
		if (isWave(id) || id == R.drawable.ocean_upper || id == R.drawable.tropical_drink_drip) {
			return true;
		}

		return false;
	}
	
	public static boolean isWave(int id) {
		for(int i=0; i < Waves.TEXTURE_ARRAY.length; i++) {
			if (id == Waves.TEXTURE_ARRAY[i]) return true;
		}
		return false;
	}
	
	/**
	 * Drawing through a colour matrix with saturation 0 removes all colour. The result is always
	 * ARGB_8888 whatever the input config, and the input bitmap is recycled.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {        
	    int height = bmpOriginal.getHeight();
	    int width = bmpOriginal.getWidth();    

	    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, BITMAP_CONFIG_DEFAULT);
	    Canvas c = new Canvas(bmpGrayscale);
	    Paint paint = new Paint();
	    ColorMatrix cm = new ColorMatrix();
	    cm.setSaturation(0);
	    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	    paint.setColorFilter(f);
	    c.drawBitmap(bmpOriginal, 0, 0, paint);
	    unloadBitmap(bmpOriginal);
	    return bmpGrayscale;
	}
	
	public static void unloadBitmaps(Bitmap[] bArray) {
		for (int i = 0; i < bArray.length; i++) {
			unloadBitmap(bArray[i]);
		}
	}
				
	 /**
	  * Always returns null so callers can free and clear a field in one step: field =
	  * unloadBitmap(field).
	  */
	 public static Bitmap unloadBitmap(Bitmap bitmap) {
		 if (bitmap != null) {
			 bitmap.recycle();
		 }
		 
		 return null;
	 }
	 
	 /**
	  * Clears the flag and requests GC; bitmaps themselves must be freed through unloadBitmap or
	  * unloadBitmaps.
	  */
	 public void unloadResources() {
		 bitmapsLoaded = false;
		 System.gc();
	 }	 
	
	/**
	 * calculateMinMaxValues must run before scaleDownTo is derived, since it sets maxDimension.
	 * E.g. largest size 1080x1920 gives maxDimension 1920, scaleDownTo 1.5, scaled background
	 * 2850x1920.
	 */
	public void setDimensions() {
		WindowManager wm = ((WindowManager)context.getSystemService(
		        Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();

		calculateMinMaxValues(display);

		scale = resources.getDisplayMetrics().density;
		densityDpi = resources.getDisplayMetrics().densityDpi;
		
		orientation = resources.getConfiguration().orientation;

		scaleDownTo = maxDimension / BASE_BG_HEIGHT;
		SCALED_BG_WIDTH = BASE_BG_WIDTH * scaleDownTo;
		SCALED_BG_HEIGHT = BASE_BG_HEIGHT * scaleDownTo;
	}
	
	private static void calculateMinMaxValues(Display display) {
		
		// Tries the raw display size by reflection, then Display.getSize, then display metrics;
		// below API 13 only metrics are used.
		if (Build.VERSION.SDK_INT >= 13) {
			
			try {
				  //hidden raw size methods, looked up by reflection
				  Method getRawWidth = Display.class.getMethod("getRawWidth");
				  Method getRawHeight = Display.class.getMethod("getRawHeight");
				  
				  screenWidth = (Integer) getRawWidth.invoke(display);
				  screenHeight = (Integer) getRawHeight.invoke(display);
				  
			  } catch (Exception e) {
				  //fall back to getSize
				  try {
						  Point realSize = new Point();
						  Method getSize = display.getClass().getMethod("getSize", Point.class);
						  getSize.invoke(display, realSize);
						  screenWidth = realSize.x;
						  screenHeight = realSize.y;
						  
						//if neither method works, use this

					  } catch (Exception ex) {
						  screenWidth = resources.getDisplayMetrics().widthPixels;
						  screenHeight = resources.getDisplayMetrics().heightPixels;
					  }
			  }
			}
			else {			
				screenWidth = resources.getDisplayMetrics().widthPixels;
				screenHeight = resources.getDisplayMetrics().heightPixels;
	
		}
		
		// getCurrentSizeRange fills the smallest and largest sizes the display can take across
		// rotations; if it fails or the API is older, both pairs take the size measured above.
		if (Build.VERSION.SDK_INT >= 16) {
			
			try {
		        Point smallestSize = new Point();
		        Point largestSize = new Point();
		        Method getCurrentSizeRange = display.getClass().getMethod("getCurrentSizeRange", Point.class, Point.class);
		        getCurrentSizeRange.invoke(display, smallestSize, largestSize);
		        smallestScreenWidth = smallestSize.x;
		        smallestScreenHeight = smallestSize.y;
		        largestScreenWidth = largestSize.x;
		        largestScreenHeight = largestSize.y;
		    }
		    catch (Exception ex) {
		    	smallestScreenWidth = screenWidth;
		    	smallestScreenHeight = screenHeight;
		    	largestScreenWidth = screenWidth;
		    	largestScreenHeight = screenHeight;
		    }
			
		}
		else {
	    	smallestScreenWidth = screenWidth;
	    	smallestScreenHeight = screenHeight;
	    	largestScreenWidth = screenWidth;
	    	largestScreenHeight = screenHeight;	
		}
		
		//reset to the current display metrics
    	screenWidth = resources.getDisplayMetrics().widthPixels;
    	screenHeight = resources.getDisplayMetrics().heightPixels;	
		
    	// Max comes from the largest pair and min from the smallest pair, so both stay the same
    	// whichever way the device is rotated.
    	maxDimension = Math.max(largestScreenWidth, largestScreenHeight);
    	minDimension = Math.min(smallestScreenWidth, smallestScreenHeight);
	}
	
}
