package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvodex.livewallpaper.tools.Utils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad in screen pixels for the ortho projection: as wide as the given scale and as
 * high as the bitmap's shape makes it, drawn with its lower-left corner at the sprite position.
 */
public class HudSprite extends Sprite2D {
    private static final byte[] INDICES = { 0, 3, 1, 1, 3, 2 };

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private final ByteBuffer indexBuffer;
    private int textureAtlasId;

    public HudSprite(Context context, Bitmap bitmap, float scale) {
        super(context, null, null);
        width = (int) scale;
        height = (int) (scale * bitmap.getHeight() / bitmap.getWidth());
        vertexBuffer = Utils.makeFloatBuffer(new float[] { 0, 0, 0, height, width, height, width, 0 });
        // The bitmap's first row is its top, and it was uploaded unflipped.
        textureBuffer = Utils.makeFloatBuffer(new float[] { 0, 1, 0, 0, 1, 0, 1, 1 });
        indexBuffer = Utils.makeByteBuffer(INDICES);
    }

    public void setTextureAtlasId(int textureAtlasId) {
        this.textureAtlasId = textureAtlasId;
    }

    public void draw(GL10 gl, int texture) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glPushMatrix();
        gl.glTranslatef(getLeftX(), getTopY(), 0f);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, INDICES.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        gl.glPopMatrix();
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
