package com.norvarel.qu.open;

import android.content.Context;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;

/**
 * The H5 container SDK's view of the host app: its context and its IH5LocaleBridge, the class
 * the manifest declares as the "qk_service" for IH5LocaleBridge.
 */
public class QApp {

  private static final QApp INSTANCE = new QApp();

  public static QApp get() {
    return INSTANCE;
  }

  public Context getContext() {
    return App.get();
  }

  public IH5LocaleBridge getLocaleBridge() {
    return ServiceManager.getService(IH5LocaleBridge.class);
  }
}
