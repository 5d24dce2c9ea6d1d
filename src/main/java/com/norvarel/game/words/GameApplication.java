/*
 * Application subclass that runs one-time process setup and forwards lifecycle calls to an
 * embedded CocosApplication. attachBaseContext passes the base context on. onCreate records the
 * static instance, runs makeSureApplicationInit and then lets the Cocos side create.
 * makeSureApplicationInit is synchronized and guarded by a flag, so calls after the first return
 * at once. It sets up the framework, the ad SDK, the login UI service, the preloader and the push
 * listener.
 */
package com.norvarel.game.words;

import android.app.Application;
import android.content.Context;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.open.biz.login.ui.LoginUiHelper;
import com.norvarel.open.biz.login.ui.LoginUiService;
import com.norvarel.game.words.ad.TTAdManagerHolder;
import com.norvarel.game.words.preload.CompositePreloader;
import com.norvarel.open.qbase.push.PushMessageHandler;
import com.norvarel.qu.open.cocos.CocosApplication;

/**
 * The application: sets up what the app expects at start, once per process.
 */
public class GameApplication extends Application {

  /**
   * Set in onCreate, so getInstance returns null before that.
   */
  private static GameApplication instance;

  private CompositePreloader compositePreloader;
  private boolean initialized;
  private final CocosApplication cocosApplication = new CocosApplication();

  public static GameApplication getInstance() {
    return instance;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    cocosApplication.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before init runs, so code called during init can reach getInstance.
    instance = this;
    makeSureApplicationInit();
    cocosApplication.onCreate();
  }

  public synchronized void makeSureApplicationInit() {
    if (initialized) {
      return;
    }
    // The flag is set before the steps run, so a step that throws is not retried by a later call.
    initialized = true;
    App.init(this);
    TTAdManagerHolder.init(this);
    LoginUiHelper.setService(ServiceManager.getService(LoginUiService.class));
    compositePreloader = new CompositePreloader();
    BrinotiaPushManager.setPushListener(new PushMessageHandler());
  }

  /**
   * Null until makeSureApplicationInit has run.
   */
  public CompositePreloader getCompositePreloader() {
    return compositePreloader;
  }
}
