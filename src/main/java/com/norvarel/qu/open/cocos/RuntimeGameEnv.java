package com.norvarel.qu.open.cocos;

import android.content.Context;
import android.os.Bundle;

import com.norvarel.framework.core.common.App;

import java.io.File;

/**
 * Where the Cocos runtime keeps its files: the options handed to the runtime at init, and the
 * directory preloaded game packages are downloaded to.
 */
public class RuntimeGameEnv {

  private static final String RUNTIME_DIR = "cocos_runtime";
  private static final String PRELOAD_DIR = "cocos_preload";

  public static Bundle buildRuntimeOptions(Context context) {
    Bundle options = new Bundle();
    options.putString("rt_runtime_root_path", new File(context.getFilesDir(), RUNTIME_DIR).getAbsolutePath());
    options.putString("rt_runtime_cache_path", new File(context.getCacheDir(), RUNTIME_DIR).getAbsolutePath());
    return options;
  }

  public static String getCachePath() {
    return new File(App.get().getCacheDir(), PRELOAD_DIR).getAbsolutePath();
  }
}
