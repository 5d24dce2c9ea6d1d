// Stand-in for the Cocos engine's Cocos2dxActivity (closed engine SDK; the members cocos2d-x's
// Cocos2dxActivity names under their names, the others under their obfuscated ones). It sets a game
// up on a host activity: a RelativeLayout game view (mFrameLayout) holding the surface
// (mGLSurfaceView) whose renderer (A) starts the game; nothing is drawn. The GL thread is the main
// looper here.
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
  public static Context sContext;

  protected RelativeLayout mFrameLayout;
  protected Cocos2dxGLSurfaceView mGLSurfaceView;
  protected Cocos2dxRenderer A;

  /** Sets the game up on the host activity. */
  public void a(Activity activity, Bundle env) {
    attachBaseContext(activity);
    sContext = activity;
    mFrameLayout = new RelativeLayout(activity);
    mGLSurfaceView = new Cocos2dxGLSurfaceView(activity);
    mFrameLayout.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    A = new Cocos2dxRenderer();
    Cocos2dxHelper.init(this, activity);
  }

  /** Runs a task on the GL thread. */
  public void runOnGLThread(Runnable task) {
    Cocos2dxHelper.runOnGLThread(task);
  }

  @Override
  public void onPause() {
    if (mGLSurfaceView != null) {
      mGLSurfaceView.paused = true;
    }
  }

  @Override
  public void onResume() {
    if (mGLSurfaceView != null) {
      mGLSurfaceView.paused = false;
    }
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
    if (mGLSurfaceView != null) {
      mGLSurfaceView.stop();
    }
    if (mFrameLayout != null && mFrameLayout.getParent() instanceof ViewGroup) {
      ((ViewGroup) mFrameLayout.getParent()).removeView(mFrameLayout);
    }
    Cocos2dxHelper.init(null, null);
    mFrameLayout = null;
    mGLSurfaceView = null;
    A = null;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
