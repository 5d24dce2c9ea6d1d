package com.norvarel.qu.open;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.VisibilityAware;
import com.norvarel.qu.open.single.stack.StackManager;

/**
 * Host of a web page fragment: the fragment gets the intent's extras as its arguments, and the
 * activity's new intents and keys (VisibilityAware). Each such activity is a task of the
 * StackManager while it lives.
 */
public abstract class AbstractWebViewActivity extends AppCompatActivity {

  protected abstract Fragment createFragment();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.q_activity_fragment_host);
    StackManager.push(this);
    if (getSupportFragmentManager().findFragmentById(R.id.q_fragment_container) == null) {
      Fragment fragment = createFragment();
      fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.q_fragment_container, fragment).commitNow();
    }
  }

  public Fragment getFragment() {
    return getSupportFragmentManager().findFragmentById(R.id.q_fragment_container);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    if (getFragment() instanceof VisibilityAware) {
      ((VisibilityAware) getFragment()).onNewIntent(intent);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (getFragment() instanceof VisibilityAware && ((VisibilityAware) getFragment()).onKeyDown(keyCode, event)) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    StackManager.remove(this);
  }

  /**
   * The page's UI messages: 1 hides the toolbar (full-screen pages).
   */
  public static class MyHandler extends Handler {

    private final View toolbarLayout;

    public MyHandler(View toolbarLayout) {
      super(Looper.getMainLooper());
      this.toolbarLayout = toolbarLayout;
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1 && toolbarLayout != null) {
        toolbarLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The outcome of a permission request a page made.
   */
  public interface PermissionCallback {

    void onSuccess();

    void onFailed();
  }
}
