// Stand-in for the Cocos engine's GL surface view (closed engine SDK). It draws nothing: setting
// the renderer makes the engine ready (renderer.g), starts the game when its package loaded
// (renderer.f) and then calls the frame callback (renderer.e) once per frame interval.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cocos.game.JNI;

public class Cocos2dxGLSurfaceView extends View {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private Cocos2dxRenderer renderer;
  boolean paused;
  private boolean stopped;

  public Cocos2dxGLSurfaceView(Context context) {
    super(context);
  }

  public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
    this.renderer = renderer;
    handler.post(() -> {
      if (stopped) {
        return;
      }
      if (renderer.g != null) {
        renderer.g.a();
      }
      if (JNI.loadGame() && renderer.f != null) {
        renderer.f.a();
        handler.postDelayed(this::frame, Cocos2dxRenderer.sAnimationInterval / 1000000L);
      }
    });
  }

  private void frame() {
    if (stopped || !JNI.running) {
      return;
    }
    if (!paused && renderer.e != null) {
      renderer.e.a();
    }
    handler.postDelayed(this::frame, Cocos2dxRenderer.sAnimationInterval / 1000000L);
  }

  void stop() {
    stopped = true;
    handler.removeCallbacksAndMessages(null);
  }
}
