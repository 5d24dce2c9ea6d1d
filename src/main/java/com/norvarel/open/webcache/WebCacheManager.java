/*
 * Keeps one shared folder, "webcache" under the app's cache dir, which the first init call sets
 * and creates; later init calls change nothing, and getCacheDir returns null before init.
 */
package com.norvarel.open.webcache;

import android.content.Context;

import java.io.File;

/**
 * The folder the web pages' offline cache lives in.
 */
public class WebCacheManager {

  private static final WebCacheManager INSTANCE = new WebCacheManager();

  private File cacheDir;

  public static WebCacheManager getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    if (cacheDir == null) {
      cacheDir = new File(context.getCacheDir(), "webcache");
      cacheDir.mkdirs();
    }
  }

  public File getCacheDir() {
    return cacheDir;
  }
}
