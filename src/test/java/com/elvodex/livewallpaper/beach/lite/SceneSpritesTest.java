/*
 * Exercises single scene pieces against GL10StandIn by counting the quads one draw submits. It
 * covers the boat's lite and upgraded handling of the no-boat choice, the waves' frame timing,
 * cloud respawn and size order within a SpriteGroup, sprite sizing from texture shape, and
 * TextureAtlas giving up on an OutOfMemoryError. Timing's static frame clock and smoothing flag
 * are set directly, and restoreTiming sets the flag back to true after each test.
 */
package com.elvodex.livewallpaper.beach.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;
import com.elvodex.livewallpaper.tools.Timing;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.opengl.GL10StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SceneSpritesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GL10StandIn gpu = new GL10StandIn();
    private final GL10 gl = gpu.gl();

    @After
    public void restoreTiming() {
        Timing.USE_SMOOTHER_ANIMATIONS = true;
    }

    /**
     * The first swap closes whatever was drawn earlier, so the count read after the second swap
     * covers only this draw.
     */
    private int quadsDrawnBy(Runnable draw) {
        gpu.swapBuffers();
        draw.run();
        gpu.swapBuffers();
        return GL10StandIn.quadsInLastFrame;
    }

    @Test
    public void noBoatsIsAFullVersionChoice() {
        // -1 is the no-boat choice: in lite it is not honoured and one boat quad is drawn, while
        // after the upgrade the same stored value draws nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("boat_types", "-1").commit();
        final Boat liteBoat = new Boat(app);
        liteBoat.onSurfaceChanged(gl, 1080, 1920);
        assertEquals(1, quadsDrawnBy(() -> liteBoat.draw(gl)));

        ResponseHandler.purchaseResponse(app, Consts.PurchaseState.PURCHASED, Consts.INAPP_ITEM_UPGRADE, "order-1", 1L, null);
        final Boat boat = new Boat(app);
        boat.onSurfaceChanged(gl, 1080, 1920);
        assertEquals(0, quadsDrawnBy(() -> boat.draw(gl)));
    }

    @Test
    public void wavesHoldTheMiddleFramesLonger() {
        // Waves draws with SceneRenderer's static color filter, which nothing else sets in this
        // test.
        SceneRenderer.colorFilterRGB = new float[] { 1f, 1f, 1f };
        Waves waves = new Waves(app);
        int[] frameAt = new int[5];
        long[] times = { 1000, 1100, 1112, 1224, 1370 };
        for (int i = 0; i < times.length; i++) {
            // Each draw reads Timing.currentFrameStartTime, and the private frameIndex is read by
            // reflection after it. At 1370 the index is still 3, about 146 ms after reaching 3 at
            // 1224: past a plain 111 but under 111 times 11/8, about 153.
            Timing.currentFrameStartTime = times[i];
            waves.draw(gl);
            frameAt[i] = ReflectionHelpers.getField(waves, "frameIndex");
        }
        // 111 ms a frame at the default speed; leaving frame 2 holds 11/8 as long.
        assertEquals(1, frameAt[0]);
        assertEquals(1, frameAt[1]);
        assertEquals(2, frameAt[2]);
        assertEquals(3, frameAt[3]);
        assertEquals(3, frameAt[4]);
    }

    @Test
    public void cloudsThatDriftOffStartAgainAndStaySortedBySize() {
        // Turned off for this test only.
        Timing.USE_SMOOTHER_ANIMATIONS = false;
        SceneRenderer.colorFilterRGB = new float[] { 1f, 1f, 1f };
        SpriteGroup clouds = new SpriteGroup();
        for (int i = 0; i < 9; i++) {
            // Each cloud gets its index and its group. After every draw below, the group must stay
            // in non-decreasing getCloudSize order.
            clouds.add(new Cloud(app, i, clouds));
        }
        clouds.sort();
        clouds.onSurfaceChanged(gl, 1080, 1920);
        int resets = 0;
        for (int frame = 0; frame < 20000; frame++) {
            float first = ReflectionHelpers.getField(clouds.get(0), "xPos");
            clouds.draw(gl, 9);
            // A reset is counted when the first cloud's xPos drops across one draw; 20000 frames
            // must produce at least one.
            resets += (float) ReflectionHelpers.getField(clouds.get(0), "xPos") < first ? 1 : 0;
            for (int i = 1; i < 9; i++) {
                assertTrue(((Cloud) clouds.get(i - 1)).getCloudSize() <= ((Cloud) clouds.get(i)).getCloudSize());
            }
        }
        assertTrue(resets > 0);
    }

    @Test
    public void aTextureOfAnyShapeKeepsItsAspectRatio() {
        // The palm is 64x96: its longer side, the height, maps to 1.
        Sprite palm = new Sprite(app, R.drawable.palm, 1f);
        assertEquals(1f, palm.getHeight(), 1e-6f);
        assertEquals(64f / 96f, palm.getWidth(), 1e-6f);
    }

    @Test
    public void anOutOfMemoryErrorThatShrinkingCannotHelpIsNotRetriedForever() {
        TextureAtlas atlas = new TextureAtlas(app);
        // The atlas's private resource order gives the boat's position, which is compared with the
        // offset argument of glGenTextures.
        Integer[] sorted = ReflectionHelpers.getField(atlas, "textureResourceArray");
        final int boatSlot = Arrays.asList(sorted).indexOf(R.drawable.boat_1);
        final int[] retries = { 0 };
        // The stand-in GPU, out of memory for the boat, which is excluded from shrinking; a failed
        // pass deletes its textures before the next one.
        GL10 outOfMemory = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures") && (Integer) args[2] == boatSlot) {
                        throw new OutOfMemoryError();
                    }
                    // Counting deletions bounds the retry loop. A tenth pass throws
                    // IllegalStateException instead of spinning, and the test expects
                    // OutOfMemoryError to surface before that.
                    if (method.getName().equals("glDeleteTextures") && ++retries[0] == 10) {
                        throw new IllegalStateException("still retrying");
                    }
                    // Every other call goes to the GL10StandIn handler unchanged.
                    return gpu.invoke(proxy, method, args);
                });
        try {
            atlas.loadMultipleTextures(outOfMemory);
            fail("the boat never loads");
        } catch (OutOfMemoryError expected) {
        }
    }
}
