/*
 * Stand-in for the GPU behind GL10. glGenTextures hands out new texture names, every other call
 * does nothing, and once a second it logs (tag GL10) the frames drawn and the quads
 * (glDrawElements calls) drawn in the last frame, and how many of those were drawn in screen
 * pixels (under glOrthof).
 */
package net.rbgrn.opengl;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn implements InvocationHandler {
  private static final String TAG = "GL10";

  /** Across all stand-ins, for whoever watches the drawing. */
  public static volatile long framesDrawn;
  public static volatile int quadsInLastFrame;
  public static volatile int screenQuadsInLastFrame;

  private int nextTextureName = 1;
  private int quads;
  private int screenQuads;
  private int matrixMode = GL10.GL_MODELVIEW;
  private boolean ortho;
  private int framesThisSecond;
  private long secondStart = System.currentTimeMillis();

  public GL10 gl() {
    return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
  }

  @Override
  public synchronized Object invoke(Object proxy, Method method, Object[] args) {
    if (method.getName().equals("glGenTextures")) {
      int[] names = (int[]) args[1];
      for (int i = 0; i < (Integer) args[0]; i++) {
        names[(Integer) args[2] + i] = nextTextureName++;
      }
    } else if (method.getName().equals("glDrawElements")) {
      quads++;
      screenQuads += ortho ? 1 : 0;
    } else if (method.getName().equals("glMatrixMode")) {
      matrixMode = (Integer) args[0];
    } else if (method.getName().equals("glOrthof")) {
      ortho = true;
    } else if (method.getName().equals("glPopMatrix") && matrixMode == GL10.GL_PROJECTION) {
      ortho = false;
    }
    Class<?> type = method.getReturnType();
    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
  }

  /** The end of a frame. */
  public synchronized void swapBuffers() {
    quadsInLastFrame = quads;
    screenQuadsInLastFrame = screenQuads;
    quads = 0;
    screenQuads = 0;
    framesDrawn++;
    framesThisSecond++;
    long now = System.currentTimeMillis();
    if (now - secondStart >= 1000) {
      Log.i(TAG, framesThisSecond + " frames drawn in the last second, " + quadsInLastFrame
          + " quads in the last frame, " + screenQuadsInLastFrame + " in screen pixels");
      framesThisSecond = 0;
      secondStart = now;
    }
  }
}
