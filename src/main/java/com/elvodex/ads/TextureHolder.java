/*
 * Keeps one OpenGL texture name and a HudSprite that draws it, rebuilding the texture from a
 * bitmap each time createTexture is called. The sprite is created from the first bitmap only. draw
 * does nothing until a texture has been built, because deleteTexture and the start of
 * createTexture clear the loaded flag.
 */
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvodex.livewallpaper.beach.lite.ResourceManager;
import com.elvodex.livewallpaper.beach.lite.TextureAtlas;

import javax.microedition.khronos.opengles.GL10;

public class TextureHolder {
	 
    public static final float BASE_SCALE = 780.0f;
    
    public static final float BASE_PADDING_LR = 0.0f;
 
    private final static boolean USE_FULL_SCREEN_WIDTH_TEXTURES = false; 
    
    public static final boolean TEST_WRITE_IMAGES_TO_EXTERNAL_STORAGE = false;
    
    public HudSprite sprite = null;
    private int[] textures;
    private boolean textureLoaded;
    
    private boolean firstTimeCreatingTexture = true;
    private Context context;
    private int textureId;
    
    public TextureHolder(Context context) {
    	this.context = context;
    	
    	textures = new int[1];
    	textureId = 0;
    	textureLoaded = false;
    }
    
    public static float getScale() {    
    	// With BASE_PADDING_LR at 0 this equals ResourceManager.smallestScreenWidth.
    	return ResourceManager.smallestScreenWidth - (TextureHolder.BASE_PADDING_LR * ResourceManager.scaleDownTo);
    }
 
    
    public static boolean isPowerOfTwo(long x) {
       // x & (x - 1) clears the lowest set bit, so only a single-bit value gives 0. 8 & 7 is 0 and
       // returns true, 12 & 11 is 8 and returns false, and 0 is excluded explicitly.
       return x != 0 && (x & (x - 1)) == 0;
    }
 
    public static int nextHighestPowerOfTwo(long number) {
         int powerOfTwo = 1;
         // Doubles from 1 until reaching number, returning the smallest power of two not below it.
         // 100 gives 128, 64 gives 64, and any value up to 1 gives 1.
         while (powerOfTwo < number) {
             powerOfTwo <<= 1;
         }
         return powerOfTwo;
     }
    
 
    public void resetFirstTimeCounter() {
    	firstTimeCreatingTexture = true;
    }
    
    // The sprite is created once; the texture is rebuilt from the given bitmap on each call
    public void createTexture(GL10 gl, Bitmap bitmapIn) {
    	textureLoaded = false;
    	
    	if (sprite == null) {
    		sprite = new HudSprite(context, bitmapIn, getScale());
    	}
    	// Frees the previous texture before the atlas helper fills textures again.
    	deleteTexture(gl);
    	TextureAtlas.createMultipleTexturesFromBitmap(gl, -1, textureId, bitmapIn, textures, false);
    	sprite.setTextureAtlasId(textureId);
    	
    	textureLoaded = true;
    	firstTimeCreatingTexture = false;
    }
    
    public void deleteTexture(GL10 gl) {
    	textureLoaded = false;
    	gl.glDeleteTextures(textures.length, textures, 0);
    }

    
    public HudSprite getSprite() {
    	return sprite;
    }
    
    public int getTexture() {
    	return textures[0];
    }
    
    public void draw(GL10 gl) {
    	if (textureLoaded) {
    		sprite.draw(gl, textures[textureId]);
    	}
    }
 
    public boolean textureLoaded() {
    	return textureLoaded;
    }
}
