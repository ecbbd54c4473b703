/*
 * Animates a breaking wave by cycling a sprite through sixteen wave frames at a pace read from
 * preferences. Each draw tints the current frame with the scene's colour filter and resets the
 * renderer's colour and blend state. It then moves to the next frame once the shared frame clock
 * passes nextWaveTime. The frame delays are static and are reread from preferences in the
 * constructor, onSurfaceChanged and onResumeCallback. A switch made while on frames 2 through 9
 * schedules the next switch 11/8 as far out. setTextureAtlasId must run after the TextureAtlas has
 * loaded, to turn resource IDs into GL texture names.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;

import javax.microedition.khronos.opengles.GL10;

public class Waves extends Sprite {
    /**
     * Example: an 800 ms forward delay gives (int)(800 * 1.375) = 1100 ms.
     */
    private static final float BACKWARD_NEXT_WAVE_FACTOR = 11f / 8f;

    public static final int SPEED_SLOW = 0;
    public static final int SPEED_MEDIUM = 1;
    public static final int SPEED_FAST = 2;

    /**
     * Static, so every Waves instance uses the speed read most recently by any of them.
     */
    private static int FORWARD_NEXT_WAVE_MS;
    private static int BACKWARD_NEXT_WAVE_MS;

    private int frameIndex = 0;
    private float alphaFadeIn;
    private float alphaFadeOut;

    private Context mContext;

    private static final String LOGTAG = Prefs.createLogtag(Waves.class
            .getSimpleName());

    private long currentFrameTime = Timing.currentFrameStartTime;
    /**
     * Starts at 0, so the first draw with a positive frame time switches frames at once.
     */
    private long nextWaveTime;

    private static final int NUM_INTERMEDIATE_WAVES = 3;
    private static final float NUM_INTERMEDIATE_WAVES_FACTOR = (1f / 3f);
    private static final boolean USE_FADING = false;

    private float mediumFadeIn;
    private float smallFadeIn;
    private float largeFadeIn;
    private float mediumFadeOut;
    private float smallFadeOut;
    private float largeFadeOut;

    /**
     * Holds the same array object as SceneRenderer.colorFilterRGB, so changes to its elements show
     * up without reassignment.
     */
    private float[] waveRGB;

    public static final int[] TEXTURE_ARRAY = new int[] { // All the resource IDs

    R.drawable.waves_01, R.drawable.waves_02, R.drawable.waves_03,
            R.drawable.waves_04, R.drawable.waves_05, R.drawable.waves_06,
            R.drawable.waves_07, R.drawable.waves_08, R.drawable.waves_09,
            R.drawable.waves_10, R.drawable.waves_11, R.drawable.waves_12,
            R.drawable.waves_13, R.drawable.waves_14, R.drawable.waves_15,
            R.drawable.waves_16, };

    /**
     * An array of actual OpenGL texture IDs
     * @see Waves#setTextureAtlasId(TextureAtlas)
     */
    private int[] TEXTURE_ATLAS_ARRAY = new int[TEXTURE_ARRAY.length];

    public Waves(Context context) {
        super(context, TEXTURE_ARRAY, 1f);
        mContext = context;

        FORWARD_NEXT_WAVE_MS = Prefs.getWaveSpeedMs(mContext);
        BACKWARD_NEXT_WAVE_MS = (int) (FORWARD_NEXT_WAVE_MS * BACKWARD_NEXT_WAVE_FACTOR);

        waveRGB = SceneRenderer.colorFilterRGB;
    }

    @Override
    public void draw(GL10 gl) {
        setAlphaFadeInOut();
        // An alpha of 1 leaves the filter colour unscaled.
        drawWave(gl, 1f, frameIndex);

        // glColor4f is global GL state, so it is reset here for whatever draws next.
        SceneRenderer.setToPrefsColor(gl);
        SceneRenderer.setToInitialBlendFunc(gl);

        if (changeWaveImage()) {
            nextFrame();
        }
    }

    private void drawWave(GL10 gl, float alphaValue, int frame) {
        // The RGB values are also multiplied by alpha (premultiplied form); with GL_MODULATE each
        // texel is scaled by this colour.
        gl.glColor4f(waveRGB[0] * alphaValue, waveRGB[1] * alphaValue,
                waveRGB[2] * alphaValue, alphaValue);

        super.draw(gl, TEXTURE_ATLAS_ARRAY[frame]);
    }

    private boolean changeWaveImage() {
        // Strict comparison: a frame stays until the clock moves past nextWaveTime.
        return Timing.currentFrameStartTime > nextWaveTime;
    }

    private boolean useDecreasingWaveMs() {
        // Inclusive range covering eight of the sixteen indexes.
        return (frameIndex >= 2 && frameIndex <= 9);
    }

    private void nextFrame() {
        currentFrameTime = Timing.currentFrameStartTime;

        // Chosen from the index before the increment, so leaving frames 2 to 9 gives frames 3 to
        // 10 the longer delay.
        if (useDecreasingWaveMs()) {
            nextWaveTime = currentFrameTime + BACKWARD_NEXT_WAVE_MS;
        } else {
            nextWaveTime = currentFrameTime + FORWARD_NEXT_WAVE_MS;
        }

        frameIndex++;
        // Wraps from frame 15 back to 0.
        if (frameIndex >= TEXTURE_ARRAY.length) {
            frameIndex = 0;
        }
    }

    private void setAlphaFadeInOut() {
        if (useDecreasingWaveMs()) {
            // Fraction of the current delay still to run: 1 right after a switch, 0 at
            // nextWaveTime. Example: 400 ms left of 800 gives 0.5.
            alphaFadeOut = (float) (nextWaveTime - Timing.currentFrameStartTime)
                    / (float) BACKWARD_NEXT_WAVE_MS;
        } else {
            alphaFadeOut = (float) (nextWaveTime - Timing.currentFrameStartTime)
                    / (float) FORWARD_NEXT_WAVE_MS;
        }

        // Rounds to hundredths, e.g. 0.4567 becomes 0.46.
        alphaFadeOut = ((float) Math.round(alphaFadeOut * 100.0f)) / 100.0f;

        alphaFadeIn = 1f - alphaFadeOut;
        alphaFadeIn = ((float) Math.round(alphaFadeIn * 100.0f)) / 100.0f;

        // Past nextWaveTime the fraction turns negative, and on the first draw it is far below 0,
        // so both values are clamped to [0, 1].
        if (alphaFadeOut < 0f) {
            alphaFadeOut = 0f;
            alphaFadeIn = 1f;
        } else if (alphaFadeOut > 1f) {
            alphaFadeOut = 1f;
            alphaFadeIn = 0f;
        }

        // Maps each alpha into thirds: small in [0, 1/3], medium in [1/3, 2/3], large in [2/3, 1].
        // Example: alphaFadeIn 0.5 gives 0.1667, 0.5 and 0.8333.
        largeFadeIn = (alphaFadeIn / NUM_INTERMEDIATE_WAVES) + 0.66666667f;
        mediumFadeIn = (alphaFadeIn / NUM_INTERMEDIATE_WAVES)
                + NUM_INTERMEDIATE_WAVES_FACTOR;
        smallFadeIn = alphaFadeIn / NUM_INTERMEDIATE_WAVES;
        largeFadeOut = (alphaFadeOut / NUM_INTERMEDIATE_WAVES) + 0.66666667f;
        mediumFadeOut = (alphaFadeOut / NUM_INTERMEDIATE_WAVES)
                + NUM_INTERMEDIATE_WAVES_FACTOR;
        smallFadeOut = alphaFadeOut / NUM_INTERMEDIATE_WAVES;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Rereads the speed so a changed preference takes effect after a surface change or a
        // resume.
        FORWARD_NEXT_WAVE_MS = Prefs.getWaveSpeedMs(mContext);
        BACKWARD_NEXT_WAVE_MS = (int) (FORWARD_NEXT_WAVE_MS * BACKWARD_NEXT_WAVE_FACTOR);

        waveRGB = SceneRenderer.colorFilterRGB;
    }

    @Override
    public void onResumeCallback() {
        FORWARD_NEXT_WAVE_MS = Prefs.getWaveSpeedMs(mContext);
        BACKWARD_NEXT_WAVE_MS = (int) (FORWARD_NEXT_WAVE_MS * BACKWARD_NEXT_WAVE_FACTOR);

        waveRGB = SceneRenderer.colorFilterRGB;
    }

    void setTextureAtlasId(TextureAtlas textureAtlas) {
        // Needs the atlas loaded, since getTexture reads the map built at the end of a load pass.
        setAtlasTexIdArray(textureAtlas, TEXTURE_ATLAS_ARRAY, TEXTURE_ARRAY);
    }

    /**
     * Same lookup as TextureAtlas.setAtlasTexIdArray; atlasTexIdArray must be at least as long as
     * resourceArray.
     */
    private void setAtlasTexIdArray(TextureAtlas textureAtlas,
            int[] atlasTexIdArray, int[] resourceArray) {
        for (int i = 0; i < resourceArray.length; i++) {
            atlasTexIdArray[i] = textureAtlas.getTexture(resourceArray[i]);
        }
    }
}
