package com.norvarel.framework.core.utils;

import com.norvarel.framework.core.common.App;

public class ResourceUtil {

  /**
   * The drawable (or else mipmap) of the app with this name; 0 when there is none.
   */
  public static int getResId(String name) {
    int id = App.get().getResources().getIdentifier(name, "drawable", App.get().getPackageName());
    return id != 0 ? id : App.get().getResources().getIdentifier(name, "mipmap", App.get().getPackageName());
  }
}
