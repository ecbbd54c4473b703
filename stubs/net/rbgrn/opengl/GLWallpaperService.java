/*
 * Stand-in for the GL wallpaper library (net.rbgrn.opengl), which no registry serves. Like the
 * library, setRenderer starts a render thread; once the engine has a surface and is visible it
 * calls onSurfaceCreated once per surface, onSurfaceChanged with the surface's size and then
 * onDrawFrame continuously. There is no EGL here: the thread draws through GL10StandIn.
 */
package net.rbgrn.opengl;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

  public interface Renderer {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);
  }

  public class GLEngine extends Engine {
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private GLThread glThread;
    private int debugFlags;

    public void setRenderer(Renderer renderer) {
      glThread = new GLThread(renderer);
      glThread.start();
    }

    /**
     * This stub keeps the flags but never reads them, whereas the library uses them to check GL
     * errors or log GL calls.
     */
    public void setDebugFlags(int debugFlags) {
      this.debugFlags = debugFlags;
    }

    public void setRenderMode(int renderMode) {
      glThread.setRenderMode(renderMode);
    }

    public void onResume() {
      glThread.setPaused(false);
    }

    public void onPause() {
      glThread.setPaused(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
      if (visible) {
        onResume();
      } else {
        onPause();
      }
      super.onVisibilityChanged(visible);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
      glThread.surfaceCreated();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      glThread.surfaceChanged(width, height);
      super.onSurfaceChanged(holder, format, width, height);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
      glThread.surfaceDestroyed();
      super.onSurfaceDestroyed(holder);
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      glThread.requestExitAndWait();
    }
  }

  static class GLThread extends Thread {
    private static final long FRAME_MS = 16;

    private final Renderer renderer;
    private final GL10StandIn gpu = new GL10StandIn();
    private final GL10 gl = gpu.gl();
    private int renderMode = GLEngine.RENDERMODE_CONTINUOUSLY;
    private boolean paused = true;
    private boolean hasSurface;
    private boolean surfaceIsNew;
    private boolean sizeChanged;
    private int width;
    private int height;
    private boolean exit;

    GLThread(Renderer renderer) {
      super("GLThread");
      this.renderer = renderer;
    }

    synchronized void setRenderMode(int renderMode) {
      this.renderMode = renderMode;
      notifyAll();
    }

    synchronized void setPaused(boolean paused) {
      this.paused = paused;
      notifyAll();
    }

    synchronized void surfaceCreated() {
      hasSurface = true;
      surfaceIsNew = true;
      notifyAll();
    }

    synchronized void surfaceChanged(int width, int height) {
      this.width = width;
      this.height = height;
      sizeChanged = true;
      notifyAll();
    }

    synchronized void surfaceDestroyed() {
      hasSurface = false;
      notifyAll();
    }

    void requestExitAndWait() {
      synchronized (this) {
        exit = true;
        notifyAll();
      }
      try {
        join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }

    @Override
    public void run() {
      try {
        while (true) {
          boolean created;
          boolean changed;
          int w;
          int h;
          synchronized (this) {
            // In this stub, any render mode other than RENDERMODE_CONTINUOUSLY keeps the thread
            // waiting until the mode is set back. The library instead draws on request in its
            // when-dirty mode.
            while (!exit && (paused || !hasSurface || renderMode != GLEngine.RENDERMODE_CONTINUOUSLY)) {
              wait();
            }
            if (exit) {
              return;
            }
            created = surfaceIsNew;
            changed = sizeChanged;
            surfaceIsNew = false;
            sizeChanged = false;
            w = width;
            h = height;
          }
          if (created) {
            renderer.onSurfaceCreated(gl, null);
          }
          if (changed) {
            renderer.onSurfaceChanged(gl, w, h);
          }
          renderer.onDrawFrame(gl);
          gpu.swapBuffers();
          Thread.sleep(FRAME_MS);
        }
      } catch (InterruptedException e) {
        // asked to stop
      }
    }
  }
}
