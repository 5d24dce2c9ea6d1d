// Stand-in for the Cocos engine's Cocos2dxActivity (closed engine SDK; obfuscated member names kept).
// It sets a game up on a host activity: a RelativeLayout game view (v) holding the surface (w)
// whose renderer (A) starts the game; nothing is drawn. The GL thread is the main looper here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends Activity {

  /** The app-env key of the screen mode, and its two allowed values. */
  protected static final String x = "_rt_screen_mode";
  protected static final int y = 0;
  protected static final int z = 1;

  /** The host activity of the running game. */
  public static Context B;

  protected RelativeLayout v;
  protected Cocos2dxGLSurfaceView w;
  protected Cocos2dxRenderer A;

  /** Sets the game up on the host activity. */
  public void a(Activity activity, Bundle env) {
    attachBaseContext(activity);
    B = activity;
    v = new RelativeLayout(activity);
    w = new Cocos2dxGLSurfaceView(activity);
    v.addView(w, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    A = new Cocos2dxRenderer();
    Cocos2dxHelper.init(this, activity);
  }

  /** Runs a task on the GL thread. */
  public void a(Runnable task) {
    Cocos2dxHelper.runOnGLThread(task);
  }

  @Override
  public void onPause() {
    if (w != null) {
      w.paused = true;
    }
  }

  @Override
  public void onResume() {
    if (w != null) {
      w.paused = false;
    }
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
    if (w != null) {
      w.stop();
    }
    if (v != null && v.getParent() instanceof ViewGroup) {
      ((ViewGroup) v.getParent()).removeView(v);
    }
    Cocos2dxHelper.init(null, null);
    v = null;
    w = null;
    A = null;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
