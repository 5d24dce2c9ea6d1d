// Stand-in for the Cocos runtime SDK's CocosGame (closed engine SDK): initRuntime makes the runtime
// over the storage paths of the init options.
package com.cocos.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class CocosGame {

  public static void initRuntime(Context context, String userId, Bundle options, CocosGameRuntime.RuntimeInitializeListener listener) {
    final Context app = context.getApplicationContext();
    new Handler(Looper.getMainLooper()).post(() -> {
      String root = options == null ? null : options.getString("rt_runtime_root_path");
      String cache = options == null ? null : options.getString("rt_runtime_cache_path");
      if (root == null || cache == null) {
        listener.onFailure(new IllegalArgumentException("runtime storage paths missing"));
        return;
      }
      File rootDir = new File(root);
      File cacheDir = new File(cache);
      if (!(rootDir.isDirectory() || rootDir.mkdirs()) || !(cacheDir.isDirectory() || cacheDir.mkdirs())) {
        listener.onFailure(new IllegalStateException("cannot create runtime storage " + root));
        return;
      }
      listener.onSuccess(new CocosGameRuntime(app, userId, rootDir, cacheDir));
    });
  }
}
