package com.elvodex.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.beach.lite.Prefs;
import com.elvodex.livewallpaper.beach.lite.R;
import com.elvodex.livewallpaper.beach.lite.ResourceManager;
import com.elvodex.livewallpaper.beach.lite.SceneRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The lite version's upgrade banner. In the preview of the lite app it is drawn at the bottom of
 * the screen over the scene, and a tap on it opens the full version's store page.
 */
public class AdManager {
    private static final int BANNER_WIDTH = 512;
    private static final int BANNER_HEIGHT = 64;
    private static final int BANNER_COLOR = 0xff0d47a1;

    private final Context mContext;
    private final TextureHolder mBanner;
    private boolean mIsPreview;
    private boolean mTextureStale = true;
    private float mParentLeft;
    private float mParentTop;

    public AdManager(Context context, ResourceManager resManager) {
        mContext = context;
        mBanner = new TextureHolder(context);
    }

    public void setIsPreview(boolean isPreview) {
        mIsPreview = isPreview;
    }

    private boolean isShown() {
        return mIsPreview && Prefs.isLite(mContext);
    }

    /**
     * A new GL context: the banner's texture is built again on the next draw.
     */
    public void onSurfaceCreated() {
        mBanner.resetFirstTimeCounter();
        mTextureStale = true;
    }

    /**
     * Places the banner centred at the bottom of the screen, in ortho pixels.
     */
    public void resetPosition(float parentLeft, float parentTop) {
        mParentLeft = parentLeft;
        mParentTop = parentTop;
        HudSprite sprite = mBanner.getSprite();
        if (sprite != null) {
            sprite.parentLeft = mParentLeft;
            sprite.parentTop = mParentTop;
            sprite.left = (ResourceManager.screenWidth - sprite.getWidth()) / 2f;
            sprite.top = 0f;
        }
    }

    public void update(float offset) {
        ISprite2D sprite = mBanner.getSprite();
        if (sprite != null) {
            sprite.update(offset);
        }
    }

    public void draw(GL10 gl) {
        if (!isShown()) {
            return;
        }
        if (mTextureStale) {
            mBanner.createTexture(gl, createBannerBitmap());
            resetPosition(mParentLeft, mParentTop);
            mTextureStale = false;
        }
        SceneRenderer.switchToOrtho(gl);
        mBanner.draw(gl);
        SceneRenderer.switchBackToFrustum(gl);
    }

    private Bitmap createBannerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(BANNER_WIDTH, BANNER_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BANNER_COLOR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mContext.getString(R.string.upsell_message), BANNER_WIDTH / 2f, BANNER_HEIGHT / 2f + 10f, paint);
        return bitmap;
    }

    /**
     * Takes a tap on the banner and opens the full version's store page.
     */
    public boolean handleTouch(MotionEvent event) {
        ISprite2D sprite = mBanner.getSprite();
        // The ortho's origin is bottom-left, the touch's top-left.
        if (!isShown() || sprite == null
                || !sprite.isWithinBounds(event.getX(), ResourceManager.screenHeight - event.getY())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(mContext.getString(R.string.sku_market_prefix) + Prefs.PRO_PACKAGE_NAME));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }

    public void onPreferenceChanged(String key) {
        // The banner has no settings of its own; whether it shows is read on every frame.
    }
}
