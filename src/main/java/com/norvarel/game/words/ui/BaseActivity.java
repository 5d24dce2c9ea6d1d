package com.norvarel.game.words.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.norvarel.framework.router.support.RouteParams;
import com.norvarel.game.words.base.ActivityDelegate;

/**
 * Base of the app's activities. onCreate creates the page's delegate (createPresenter), attaches
 * it, then runs setupLaunch and onPrepareViews; onPostCreate(Bundle) hands on to onPostCreate().
 */
public abstract class BaseActivity extends AppCompatActivity {

  private ActivityDelegate presenter;

  protected abstract ActivityDelegate createPresenter();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = createPresenter();
    if (presenter != null) {
      presenter.attach(this);
    }
    setupLaunch();
    onPrepareViews();
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    onPostCreate();
  }

  @Override
  protected void onDestroy() {
    if (presenter != null) {
      presenter.onDestroy();
    }
    super.onDestroy();
  }

  public ActivityDelegate getBasePresenter() {
    return presenter;
  }

  protected void setupLaunch() {
  }

  protected void onPrepareViews() {
  }

  protected void onPostCreate() {
  }

  /**
   * A string the page was started with (route extras), or the default.
   */
  public String getStringParam(String key, String defaultValue) {
    return RouteParams.getInstance(getIntent()).getString(key, defaultValue);
  }

  public Context getContext() {
    return this;
  }
}
