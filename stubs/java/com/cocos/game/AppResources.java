// Stand-in for the Cocos runtime SDK's AppResources (closed engine SDK): the resources a game uses.
package com.cocos.game;

import android.content.res.Resources;

public class AppResources {
  public static AppResources instance;
  public Resources resources;
  public String packageName;
  public boolean fromCoreDir;
}
