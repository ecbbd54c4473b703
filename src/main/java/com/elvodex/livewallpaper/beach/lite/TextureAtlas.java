/*
 * Loads every drawable listed in the texture_atlas resource array into OpenGL textures, and maps
 * each resource ID to its texture name so sprites can look it up. The constructor reads the IDs
 * and sorts them largest image first. loadMultipleTextures then decodes each one: sampled down,
 * dithered, flipped vertically and optionally grayscaled. It uploads square bitmaps with mipmaps
 * and other bitmaps at one linear-filtered level, then builds the lookup map. On OutOfMemoryError
 * it deletes the textures made so far, doubles the sample size and starts the pass again;
 * getTexture works only after a pass completes.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;
import android.util.Log;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class TextureAtlas {

    private static final String LOGTAG = Prefs.createLogtag(TextureAtlas.class
            .getSimpleName());

    /**
     * Holds the bitmap of the resource being uploaded; the upload recycles it once its texture
     * exists.
     */
    private Bitmap bitmapHolder;

    /** These are the resource IDs of the textures to load together */
    private Integer[] textureResourceArray = null;
    /**
     * One GL texture name per resource, in the sorted order of textureResourceArray; slot i *
     * NUM_TEXTURES_PER_RESOURCE belongs to resource i.
     */
    private int[] textures;
    /**
     * Also multiplies the sample size in loadBitmap, so at 1 it changes neither slot indexes nor
     * sampling.
     */
    private static final int NUM_TEXTURES_PER_RESOURCE = 1;

    /**
     * Resource ID to GL texture name; null until the first complete load pass.
     */
    private HashMap<Integer, Integer> textureHashMap;

    /**
     * Sample size for shrinkable resources: 1 or 2 at the start of each load call, doubled after
     * each OutOfMemoryError; 2 halves width and height, leaving a quarter of the pixels.
     */
    private int baseInSampleSize;
    private Context mContext;

    /**
     * Set after a full pass; once true, loadMultipleTextures uploads nothing.
     */
    private boolean texturesLoaded = false;

    /**
     * These lists are checked by linear scan; both repeat lists are empty, so every texture clamps
     * to the edge on both axes.
     */
    private static final int[] TEXTURES_TO_REPEAT_S = new int[] {};

    private static final int[] TEXTURES_TO_REPEAT_T = new int[] {};

    private static final int[] TEXTURES_TO_DITHER = new int[] { R.drawable.sky, };

    static final int[] TEXTURES_EXCLUDED_FROM_SHRINK = { R.drawable.boat_1,
            R.drawable.boat_2, R.drawable.boat_3 };

    /**
     * Orders resource IDs by pixel count, largest first, asking ResourceManager for both images'
     * dimensions on every comparison. Example: 512x256 (131072 pixels) sorts before 256x256
     * (65536), and equal counts compare as 0.
     */
    public static Comparator<Integer> COMPARE_BY_IMAGE_TOTAL_DIMENSIONS_DESC = new Comparator<Integer>() {
        public int compare(Integer drawableResourceId1,
                Integer drawableResourceId2) {
            BitmapFactory.Options bmd1 = ResourceManager.getBitmapDimensions(
                    CustomApplication.getContext(), drawableResourceId1);
            BitmapFactory.Options bmd2 = ResourceManager.getBitmapDimensions(
                    CustomApplication.getContext(), drawableResourceId2);
            int totalSize1 = bmd1.outHeight * bmd1.outWidth;
            int totalSize2 = bmd2.outHeight * bmd2.outWidth;
            return totalSize1 == totalSize2 ? 0
                    : totalSize1 < totalSize2 ? 1 : -1;
        }
    };

    /**
     * Reads the atlas resource IDs, then init sorts them; the sorted order fixes which slot of
     * textures each resource owns.
     */
    public TextureAtlas(Context context) {
        mContext = context;

        textureResourceArray = Utils.convert(ResourceManager
                .getResourceIds(R.array.texture_atlas));
        textures = new int[textureResourceArray.length
                * NUM_TEXTURES_PER_RESOURCE];
        init();
    }

    private void init() {
        logTextureArray();
        // Largest first, so the biggest images are decoded and uploaded first in each pass.
        Arrays.sort(textureResourceArray, COMPARE_BY_IMAGE_TOTAL_DIMENSIONS_DESC);
        logTextureArray();
        // Reallocated after sorting, with the same length as the constructor's array.
        textures = new int[textureResourceArray.length
                * NUM_TEXTURES_PER_RESOURCE];
    }

    /**
     * Load multiple textures, handling OOME
     */
    public void loadMultipleTextures(GL10 gl) {
        // Each call restarts from the device's base sample size, so shrinking from an earlier
        // call's errors is not carried over.
        resetBaseInSampleSize();

        boolean looping = true;
        // The index of the resource being loaded when an OutOfMemoryError strikes.
        int i = 0;
        // Repeats the whole load after an OutOfMemoryError. The loop exits once a full pass
        // finishes, or passes the error on when a retry can't help.
        while (looping) {
            try {
                // Skipped when a previous pass finished or the atlas is empty; either way the loop
                // ends at once.
                if (!texturesLoaded
                        && textureResourceArray.length > 0) {
                    for (i = 0; i < textureResourceArray.length; i++) {
                        // Resource i gets slot i, so the map built afterwards pairs textures[i]
                        // with the i-th sorted ID.
                        loadTexture(gl, textureResourceArray[i], i
                                * NUM_TEXTURES_PER_RESOURCE);
                    }
                    texturesLoaded = true;

                    System.gc();
                    // The map is built only after all textures exist, so it never holds names from
                    // a failed pass.
                    setHashMap();
                }
                looping = false;
            } catch (OutOfMemoryError e) {
                // A resource excluded from shrinking decodes at full size on every pass, so a
                // retry can't help it.
                if (i < textureResourceArray.length
                        && !ResourceManager.resourceIsShrinkable(textureResourceArray[i])) {
                    throw e;
                }
                // Example: a normal device starts at 1; two failures give 2 then 4, so a 1024x1024
                // shrinkable image decodes at 256x256 on the third pass.
                baseInSampleSize *= 2;
                Log.i(LOGTAG,
                        String.format("OOME - baseInSampleSize: %d",
                                baseInSampleSize));
                // Releases the textures generated before the failure so the next pass regenerates
                // every slot from index 0.
                deleteAllTextures(gl);
                System.gc();
            }
        }
    }

    private void resetBaseInSampleSize() {
        // Low-quality devices start at half width and height.
        if (ResourceManager.isLowQualityDevice()) {
            baseInSampleSize = 2;
        } else {
            baseInSampleSize = 1;
        }
    }

    /**
     * Decodes the resource, then uploads it into textures[textureId]; the upload recycles the
     * bitmap.
     */
    public void loadTexture(GL10 gl, int resource, int textureId) {
        bitmapHolder = loadBitmap(gl, resource, textureId);
        createMultipleTexturesFromBitmap(gl, resource, textureId, bitmapHolder,
                textures);
    }

    /**
     * Handles both bitmap creation and color filtering
     * 
     * @see #loadBitmapWorker(int, BitmapFactory.Options)
     */
    private Bitmap loadBitmap(GL10 gl, int resource, int textureId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = ResourceManager.BITMAP_CONFIG_DEFAULT;
        // With scaling off, the pixel size does not follow screen density; only inSampleSize
        // shrinks the image.
        options.inScaled = false;

        // Only the sky drawable is dithered.
        if (ditherTexture(resource)) {
            options.inDither = true;
        } else {
            options.inDither = false;
        }

        // Non-shrinkable resources always decode at full size, which is why an OutOfMemoryError on
        // one is rethrown rather than retried.
        if (ResourceManager.resourceIsShrinkable(resource)) {
            options.inSampleSize = baseInSampleSize * NUM_TEXTURES_PER_RESOURCE;
        } else {
            options.inSampleSize = 1;
        }

        Bitmap bitmap = loadBitmapWorker(resource, options);

        // Grayscale applies only when the blackout preference is on and ResourceManager selects
        // the resource; the converted bitmap replaces the decoded one.
        if (Prefs.getBlackoutEnabled(mContext)
                && ResourceManager.shouldBeGrayscale(resource)) {
            bitmap = ResourceManager.toGrayscale(bitmap);
        }

        return bitmap;
    }

    /**
     * Helper method to handle flipping and creation
     */
    private Bitmap loadBitmapWorker(int resource, BitmapFactory.Options options)
            throws OutOfMemoryError {
        // Flips rows vertically so the image's top lands at texture coordinate t = 1, matching
        // OpenGL's bottom-left texture origin.
        final Matrix flip = new Matrix();
        flip.postScale(1f, -1f);

        ResourceManager.getBitmapDimensions(mContext, resource);
        Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), resource,
                options);
        Bitmap newBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
                temp.getHeight(), flip, true);
        // The flipped copy is a new bitmap, so the decoded one is freed at once; memory briefly
        // holds both.
        temp.recycle();
        return newBitmap;
    }

    private static boolean ditherTexture(int textureResource) {
        for (int i = 0; i < TEXTURES_TO_DITHER.length; i++) {
            if (TEXTURES_TO_DITHER[i] == textureResource) {
                return true;
            }
        }
        return false;
    }

    private static boolean shouldRepeatTextureS(int textureResource) {
        for (int i = 0; i < TEXTURES_TO_REPEAT_S.length; i++) {
            if (TEXTURES_TO_REPEAT_S[i] == textureResource) {
                return true;
            }
        }
        return false;
    }

    private static boolean shouldRepeatTextureT(int textureResource) {
        for (int i = 0; i < TEXTURES_TO_REPEAT_T.length; i++) {
            if (TEXTURES_TO_REPEAT_T[i] == textureResource) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSquareBitmap(Bitmap bitmapIn) {
        return bitmapIn.getWidth() == bitmapIn.getHeight();
    }

    /**
     * Uploads and then recycles bitmapIn.
     */
    public static int createMultipleTexturesFromBitmap(GL10 gl,
            int resource, int textureId, Bitmap bitmapIn, int[] texturesIn) {
        return createMultipleTexturesFromBitmap(gl, resource, textureId,
                bitmapIn, texturesIn, true);
    }

    /**
     * Generates one texture name into texturesIn[textureId]; a null bitmapIn does nothing, and the
     * return value is -1 in every case.
     */
    public static int createMultipleTexturesFromBitmap(GL10 gl,
            int resource, int textureId, Bitmap bitmapIn, int[] texturesIn,
            boolean recycleBitmap) {
        int textureName = -1;
        if (bitmapIn != null) {
            /**
             * Generate a texture
             */
            gl.glGenTextures(1, texturesIn, textureId);
            // Only square bitmaps get mipmaps; buildMipmap halves both sides together.
            if (isSquareBitmap(bitmapIn)) {
                createHighQualityTexture(gl, resource, textureId, bitmapIn,
                        texturesIn);
            } else {
                createMediumQualityTexture(gl, resource, textureId, bitmapIn,
                        texturesIn);
            }
            if (recycleBitmap) {
                bitmapIn.recycle();
            }
        }
        return textureName;
    }

    /**
     * Nearest-neighbour filtering on both axes; otherwise the same setup as the medium variant.
     */
    private static void createLowQualityTexture(GL10 gl, int resource, int textureId,
            Bitmap bitmapIn, int[] texturesIn) {
        /**
         * Bind the texture
         */
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureId]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);

        float wrapParamS = GL10.GL_CLAMP_TO_EDGE;
        float wrapParamT = GL10.GL_CLAMP_TO_EDGE;

        if (shouldRepeatTextureS(resource)) {
            wrapParamS = GL10.GL_REPEAT;
        }
        if (shouldRepeatTextureT(resource)) {
            wrapParamT = GL10.GL_REPEAT;
        }

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                wrapParamS);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                wrapParamT);

        // MODULATE multiplies each texel by the current glColor, which is how Waves tints its
        // frames.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        // Uploads level 0 only, with no mipmaps.
        handleInternalTextureCreation(gl, resource, bitmapIn, 0);
    }

    /**
     * Linear filtering without mipmaps, used for non-square bitmaps.
     */
    private static void createMediumQualityTexture(GL10 gl, int resource,
            int textureId, Bitmap bitmapIn, int[] texturesIn) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureId]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);

        float wrapParamS = GL10.GL_CLAMP_TO_EDGE;
        float wrapParamT = GL10.GL_CLAMP_TO_EDGE;

        if (shouldRepeatTextureS(resource)) {
            wrapParamS = GL10.GL_REPEAT;
        }
        if (shouldRepeatTextureT(resource)) {
            wrapParamT = GL10.GL_REPEAT;
        }

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                wrapParamS);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                wrapParamT);

        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        handleInternalTextureCreation(gl, resource, bitmapIn, 0);
    }

    private static void createHighQualityTexture(GL10 gl, int resource,
            int textureId, Bitmap bitmapIn, int[] texturesIn) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesIn[textureId]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        // Mipmapped minification needs every level down to 1x1, which buildMipmap supplies.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR_MIPMAP_LINEAR);

        float wrapParamS = GL10.GL_CLAMP_TO_EDGE;
        float wrapParamT = GL10.GL_CLAMP_TO_EDGE;

        if (shouldRepeatTextureS(resource)) {
            wrapParamS = GL10.GL_REPEAT;
        }
        if (shouldRepeatTextureT(resource)) {
            wrapParamT = GL10.GL_REPEAT;
        }

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                wrapParamS);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                wrapParamT);

        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        buildMipmap(gl, bitmapIn, resource);
    }

    /**
     * Worker method which handles OPENGL texture creation
     */
    private static void handleInternalTextureCreation(GL10 gl,
            int resource, Bitmap bitmap, int level) {
        // Uploads the bitmap at its own size and format, with no border.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);
    }

    /**
     * Create mipmaps from a bitmap and create opengl texture at each level
     * Normal texture creation is embedded here for level 0 creation
     * 
     * @see #handleInternalTextureCreation(GL10, int, Bitmap, int)
     */
    private static void buildMipmap(GL10 gl, Bitmap bitmap,
            int resource) {
        // Example: 256x256 uploads levels 0 to 8 (256, 128, ..., 1) and stops after the 1x1
        // upload. Each smaller bitmap is scaled from the previous one, which is then recycled,
        // including the bitmap passed in once a second level exists.
        int level = 0;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        while (height >= 1 || width >= 1) {
            handleInternalTextureCreation(gl, resource, bitmap, level);

            // Stops when either side reaches 1, since halving further would give 0.
            if (height == 1 || width == 1) {
                break;
            }

            level++;

            height /= 2;
            width /= 2;

            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                break;
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width,
                    height, true);
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
    }

    /**
     * Deletes textureResourceArray.length names from slot 0, which covers every slot while
     * NUM_TEXTURES_PER_RESOURCE is 1.
     */
    public void deleteAllTextures(GL10 gl) {
        gl.glDeleteTextures(textureResourceArray.length, textures, 0);
    }

    public boolean texturesLoaded() {
        return texturesLoaded;
    }

    /**
     * Relate each atlas resource id to its corresponding openGL texture
     */
    private void setHashMap() {
        // A fresh map each call; a duplicate resource ID would keep the texture of its last slot.
        textureHashMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < textureResourceArray.length; i++) {
            textureHashMap.put(textureResourceArray[i], textures[i]);
        }
    }

    /**
     * The map entry is unboxed, so an ID outside the atlas, or a call before any pass completes,
     * throws NullPointerException.
     */
    public int getTexture(int resourceId) {
        return textureHashMap.get(resourceId);
    }

    /**
     * Fills atlasTexIdArray[i] with the texture of resourceArray[i]; atlasTexIdArray must be at
     * least as long as resourceArray.
     */
    public static void setAtlasTexIdArray(TextureAtlas textureAtlas,
            int[] atlasTexIdArray, int[] resourceArray) {
        for (int i = 0; i < resourceArray.length; i++) {
            atlasTexIdArray[i] = textureAtlas.getTexture(resourceArray[i]);
        }
    }

    private void logTextureArray() {
        for (int i = 0; i < textureResourceArray.length; i++) {
        }
    }
}
