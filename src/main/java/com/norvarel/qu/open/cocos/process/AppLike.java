package com.norvarel.qu.open.cocos.process;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * An application part: gets the application's base context and its onCreate, and answers as a
 * context over it.
 */
public class AppLike extends ContextWrapper {

  public AppLike() {
    super(null);
  }

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  public void onCreate() {
  }
}
