/*
 * Holds the Application in a static field so code without a context can reach it; get returns null
 * until init runs.
 */
package com.norvarel.framework.core.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The running application, set once by the Application at start.
 */
public class App {

  private static Application application;

  public static void init(Application app) {
    application = app;
  }

  public static Application get() {
    return application;
  }

  public static boolean isDebug() {
    // Debug means the manifest marks the app debuggable, and the result is false before init.
    return application != null
        && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
}
