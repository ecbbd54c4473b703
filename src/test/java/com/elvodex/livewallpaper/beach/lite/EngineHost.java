package com.elvodex.livewallpaper.beach.lite;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;

import net.rbgrn.opengl.GL10StandIn;

import org.robolectric.util.ReflectionHelpers;

/**
 * The wallpaper system's part, which Robolectric can't play on SDK 35: it gives an engine its
 * preview flag and surface, shows, touches and hides it.
 */
class EngineHost {
    static final int WIDTH = 1080;
    static final int HEIGHT = 1920;

    final WallpaperService.Engine engine;

    EngineHost(WallpaperService service, boolean preview) throws Exception {
        engine = service.onCreateEngine();
        // isPreview() reads the system's engine wrapper, which is never attached here.
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        // Unsafe.allocateInstance builds the wrapper without running a constructor. Only
        // mIsPreview is set below; every other field keeps its zero default.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
        Field isPreview = wrapperClass.getDeclaredField("mIsPreview");
        isPreview.setAccessible(true);
        isPreview.setBoolean(wrapper, preview);
        Field engineWrapper = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
        engineWrapper.setAccessible(true);
        // Attaching the wrapper to the engine's field makes isPreview() return the forced flag.
        engineWrapper.set(engine, wrapper);
    }

    EngineHost show() {
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // The renderer is told the 1080 by 1920 size, so screen-based positions and tap
        // coordinates follow from it.
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
        return this;
    }

    /** Waits until the render thread has drawn this many more frames. */
    EngineHost awaitFrames(int frames) throws InterruptedException {
        // Counts from the frames already drawn, so each call waits for new ones. After 20 seconds
        // it returns without failing, leaving the caller's asserts to catch a stalled renderer.
        long target = GL10StandIn.framesDrawn + frames;
        long deadline = System.currentTimeMillis() + 20000;
        while (GL10StandIn.framesDrawn < target && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return this;
    }

    void tap(float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        engine.onTouchEvent(down);
        down.recycle();
    }

    float strafeX() {
        SceneRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
        return renderer.mStrafeX;
    }

    void destroy() {
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }
}
