/*
 * Contract with a single per-frame drawing hook that receives the GL10 handle.
 */
package com.elvodex.livewallpaper.beach.lite;

import javax.microedition.khronos.opengles.GL10;

public interface ISceneRendererListener {

    void onDrawFrame(final GL10 unused);
}
