/*
 * Builds a textured quad for OpenGL ES 1.x and draws it. It reads only a bitmap's bounds to get
 * its aspect ratio, turns that into width and height ratios, and from them, the scale and a fixed
 * z builds corner vertices, UV points and indices in buffers. Known ratios go straight to
 * initWithRatiosSet, and a single resource goes through init to be measured first. An array of
 * resources gets one vertex buffer per resource through initMultiple, with one shared UV and index
 * buffer. draw binds a texture id that is supplied from outside and renders through client-side
 * arrays.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elvodex.livewallpaper.tools.Utils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	private static final String LOGTAG = Prefs.createLogtag(Sprite.class.getSimpleName());
	Context mContext;
	private int[] textures;
	private int mBitmapWidth;
	private int mBitmapHeight;
	/**
	 * The longer side of the image is held as 1.0 and the shorter side as its fraction; each
	 * vertex uses these times 0.5 times scale.
	 */
	private float mWidthRatio;
	private float mHeightRatio;
	private float[] vertices;
	private float[] texturePoints;
	private byte[] indices;
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ByteBuffer indexBuffer;
	/**
	 * Only non-null on the array path; when it is non-null and non-empty, draw uses it instead of
	 * vertexBuffer.
	 */
	private FloatBuffer[] vertexBuffers;
	
	Bitmap bitmapHolder = null;
	/**
	 * DEFAULT_TEXTURE_RESOURCE (-1) means there is no single resource, so findImageAspectRatio
	 * falls back to textureResourceArray.
	 */
	private int textureResource = DEFAULT_TEXTURE_RESOURCE;
	private int [] textureResourceArray = null;
	private float scale = DEFAULT_SCALE;
	/**
	 * This is the z of all four corners; it is read only when vertices are built, so changing it
	 * later leaves existing buffers unchanged.
	 */
	protected float initialZ = INITIAL_Z_OFFSET;
	/**
	 * When true, the UVs are multiplied by scale; for example, scale 2 gives UVs from 0 to 2
	 * instead of 0 to 1.
	 */
	private boolean changeTexturePoints = false;
	/**
	 * A value of -1 means unset, and draw(gl) then logs an error and draws nothing.
	 */
	public int textureAtlasId = -1;
	
	static final float VERTICE_VALUE = 0.5f;
	static final int DEFAULT_TEXTURE_RESOURCE = -1;
	static final int NUM_TEXTURES_PER_RESOURCE = 1;
	static final float DEFAULT_SCALE = 1.0f;
	static final float INITIAL_Z_OFFSET = -0.1f;
	
	/**
	 * Constructor
	 * @param pContext
	 */
	public Sprite(Context pContext) {
		mContext = pContext;
	}
	
	/**
	 * Constructor
	 * For when you have a single texture resource whose width and height ratios
	 * are already known
	 * @param pContext
	 * @param pTextureResource
	 * @param pScale
	 * @param pWidthRatio
	 * @param pHeightRatio
	 * @param pAppliedPreScaling
	 */
	public Sprite(Context pContext, int pTextureResource, float pScale, float pWidthRatio, float pHeightRatio, boolean pAppliedPreScaling) {
		mContext = pContext;
		scale = pScale;
		textureResource = pTextureResource;
		textures = new int[NUM_TEXTURES_PER_RESOURCE];
		mWidthRatio = pWidthRatio;
		mHeightRatio = pHeightRatio;
		changeTexturePoints = pAppliedPreScaling;
		// The supplied ratios are used as given, and no bitmap bounds are read.
		initWithRatiosSet();
	}
	
	
	/**
	 * Constructor
	 * @param pContext
	 * @param pTextureResource
	 * @param pScale
	 * @param pAppliedPreScaling
	 */
	public Sprite(Context pContext, int pTextureResource, float pScale, boolean pAppliedPreScaling) {
		mContext = pContext;
		scale = pScale;
		textureResource = pTextureResource;
		textures = new int[NUM_TEXTURES_PER_RESOURCE];
		changeTexturePoints = pAppliedPreScaling;
		// init measures the resource first, so mContext must already be set.
		init();
	}
	
	/**
	 * Constructor
	 * @param pContext
	 * @param pTextureResourceArray
	 * @param pScale
	 */
	public Sprite(Context pContext, int [] pTextureResourceArray, float pScale) {
		mContext = pContext;
		scale = pScale;
		textureResourceArray = pTextureResourceArray;
		// Holds one vertex buffer slot per resource; a null array throws NullPointerException
		// here.
		textures = new int[pTextureResourceArray.length * NUM_TEXTURES_PER_RESOURCE];
		vertexBuffers = new FloatBuffer[pTextureResourceArray.length];
		initMultiple();
	}
	
	public Sprite(Context pContext, float pScale) {
		this(pContext, DEFAULT_TEXTURE_RESOURCE, pScale);
	}

	public Sprite(Context pContext, int pTextureResource, float pScale) {
		this(pContext, pTextureResource, pScale, false);
	}
	
	public Sprite(Context pContext, int pTextureResource, float pScale, float pWidthRatio, float pHeightRatio) {
		this(pContext, pTextureResource, pScale, pWidthRatio, pHeightRatio, false);
	}
	
	/**
	 * Each pass overwrites the shared ratio fields, vertices and vertexBuffer, so afterwards
	 * getWidth and getHeight reflect the last resource only.
	 */
	protected void initMultiple() {
		for (int i=0; i<textureResourceArray.length; i++) {
			findImageAspectRatio(i);
			vertices = initVertices();
			vertexBuffer = Utils.makeFloatBuffer(vertices);
			vertexBuffers[i] = vertexBuffer;
		}
		
		initTexturePoints();
		initIndices();
		// Because of these null checks, UV and index buffers are built once and reused on later
		// calls even if texturePoints changed.
		if (null == textureBuffer) {
			textureBuffer = Utils.makeFloatBuffer(texturePoints);
		}
		if (null == indexBuffer) {
			indexBuffer = Utils.makeByteBuffer(indices);
		}
	}
	
	
	protected void init() {
		findImageAspectRatio();
		initWithRatiosSet();
	}
	
	protected void initWithRatiosSet() {
		vertices = initVertices();
		initTexturePoints();
		initIndices();
		if (null == textureBuffer) {
			textureBuffer = Utils.makeFloatBuffer(texturePoints);
		}
		// If this is called again after scale or the ratios change, vertices is rebuilt but the
		// buffer that draw reads is kept.
		if (null == vertexBuffer) {
			vertexBuffer = Utils.makeFloatBuffer(vertices);
		}
		if (null == indexBuffer) {
			indexBuffer = Utils.makeByteBuffer(indices);
		}
	}
	
	
	/**
	 * Sets only the id; init must run afterwards to size the quad from it.
	 */
	protected void setTextureResource(int pTextureResource) {
		textureResource = pTextureResource;
		if (null == textures) {
			textures = new int[NUM_TEXTURES_PER_RESOURCE];
		}
	}
	
	protected int getTextureResource() {
		return textureResource;
	}
	
	
	
	/**
	 * The new vertexBuffers entries start null, so initMultiple must run before draw.
	 */
	protected void setTextureResourceArray(int[] pArray) {
		textureResourceArray = pArray;
		textures = new int[pArray.length * NUM_TEXTURES_PER_RESOURCE];
		vertexBuffers = new FloatBuffer[pArray.length];
	}
	
	
	protected void setTextureAtlasId(int pTextureAtlasId) {
		textureAtlasId = pTextureAtlasId;
	}
	
	
	protected int getTextureAtlasId() {
		return textureAtlasId;
	}
	
	
	
	
	
	/**
	 * Measures the single resource, or the first array entry when no single resource is set.
	 */
	private void findImageAspectRatio() {
		findImageAspectRatio(0);
	}
	/**
	 * Reads the bounds of the texture bitmap and derives the width and height
	 * ratios from them.
	 * 
	 * @param pTextureIndex index into the texture resource array
	 */
	private void findImageAspectRatio(int pTextureIndex) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded into outWidth and outHeight, and no pixels are loaded.
		options.inJustDecodeBounds = true;

		// depending upon whether a single or multiple textures have been set
		if (textureResource != DEFAULT_TEXTURE_RESOURCE) {
			BitmapFactory.decodeResource(mContext.getResources(), textureResource, options);
		} else if (textureResourceArray != null && textureResourceArray.length >= 1 && pTextureIndex <= textureResourceArray.length-1) {
			BitmapFactory.decodeResource(mContext.getResources(), textureResourceArray[pTextureIndex], options);
		}
		mBitmapWidth = options.outWidth;
		mBitmapHeight = options.outHeight;
		
		// calculate the resulting aspect ratio
		if (mBitmapHeight == 0) {
			// avoid a divide by zero
		} else {
		float aspectRatio = (float) mBitmapWidth / mBitmapHeight;

			// For a portrait image the ratio is inverted so it is always at least 1, and the
			// result is swapped. For example, 200x400 gives 2, so the width ratio is 1 and the
			// height ratio 0.5, and the swap gives width 0.5 and height 1.
			if (aspectRatio < 1.0f) {
				aspectRatio = (float) mBitmapHeight / mBitmapWidth;
				setWidthAndHeightRatios(aspectRatio, true);
			} else {
				setWidthAndHeightRatios(aspectRatio, false);
			}
		}
	}
	
	
	/**
	 * The caller passes an aspect of at least 1, so the first or third branch sets the short side
	 * to 1/aspect, within (0,1].
	 */
	private void setWidthAndHeightRatios(float pAspectRatio, boolean pReverse) {
		if (pAspectRatio > 1.0f) {
			mWidthRatio = 1.0f;
			mHeightRatio = (1.0f / pAspectRatio);
			
		} else if (pAspectRatio < 1.0f) {
			mWidthRatio = (1.0f / pAspectRatio);
			mHeightRatio = 1.0f;
			
		} else if (pAspectRatio == 1.0f) {
			mWidthRatio = 1.0f;
			mHeightRatio = 1.0f;
		} 
		
		if (pReverse) {
			float temp = mWidthRatio;
			mWidthRatio = mHeightRatio;
			mHeightRatio = temp;
		}
	}

	
	/**
	 * Initialize vertices
	 */
	private float[] initVertices() {
		// The corners are bottom-left, top-left, top-right and bottom-right, centred on the
		// origin. For example, ratios 1 and 0.5 with scale 0.015 give x at ±0.0075 and y at
		// ±0.00375.
		float[] flatVertices = {
				-mWidthRatio * VERTICE_VALUE * scale, 
				-mHeightRatio * VERTICE_VALUE * scale, 
				initialZ,
				-mWidthRatio * VERTICE_VALUE * scale, 
				 mHeightRatio * VERTICE_VALUE * scale, 
				initialZ,
				 mWidthRatio * VERTICE_VALUE * scale, 
				 mHeightRatio * VERTICE_VALUE * scale, 
				initialZ,
				mWidthRatio * VERTICE_VALUE * scale, 
			   -mHeightRatio * VERTICE_VALUE * scale, 
			   initialZ
		};
		return flatVertices;
	}
	
	/**
	 * Initialize texture UV points
	 */
	private void initTexturePoints() {
		// The UV order matches the vertex order, so (0,0) pairs with the bottom-left corner.
		if (changeTexturePoints) {
			texturePoints = new float[] {
					0.0f,  0.0f,
					0.0f,  (1.0f * scale),
					(1.0f * scale), (1.0f * scale),
					(1.0f * scale), 0.0f 
			};
			
		} else {
			texturePoints = new float[] {
					0.0f,  0.0f,
					0.0f,  1.0f,
					1.0f,  1.0f,
					1.0f,  0.0f 
			};
		}
	}
	
	
	/**
	 * Initialize indices
	 */
	private void initIndices() {
		// Builds two triangles that share the 1-3 diagonal; both wind counterclockwise, which
		// matches glFrontFace(GL_CCW) in draw.
		indices = new byte[]{ 0, 3, 1, 1, 3, 2 };
	}
	
	
	
	/**
	 * This is a no-op here, and SpriteGroup forwards lifecycle calls to it and to
	 * onSurfaceChanged.
	 */
	public void onResumeCallback() {
		
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}
	
	public void draw(GL10 gl) {
		if (textureAtlasId != -1) {
			draw(gl, textureAtlasId);
		} else {
			Log.e(LOGTAG, "error: textureAtlasId NOT set!");		
		}
	}
	
	public void draw(GL10 gl, int pTextureAtlasId) {
		// Index 0 selects the first vertex buffer when several exist.
		draw(gl, pTextureAtlasId, 0);
	}
	
	public void draw(GL10 gl, int pTextureAtlasId, int pIndex) {
		// Bind pTextureAtlasId
		gl.glBindTexture(GL10.GL_TEXTURE_2D, pTextureAtlasId);
		
		// Enable the vertex and texture state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Both client states are disabled again at the end, so later draws do not inherit these
		// arrays.
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glFrontFace(GL10.GL_CCW);
		
		// Point to our buffers
		if (null != vertexBuffers && vertexBuffers.length > 0) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffers[pIndex]);
		} else {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		}
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		
		// Draws 6 unsigned byte indices, using whatever matrix and color the caller has set.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

		// Disable the vertex and texture state
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	
	}
	
	
	
	/**
	 * The full width, since the vertices span ±0.5 times ratio times scale; the half values equal
	 * the vertex x and y magnitudes.
	 */
	public float getWidth() {
		return mWidthRatio * scale;
	}
	
	public float getHeight() {
		return mHeightRatio * scale;
	}
	
	public float getHalfWidth() {
		return getWidth() / 2.0f;
	}
	
	public float getHalfHeight() {
		return getHeight() / 2.0f;
	}

}
