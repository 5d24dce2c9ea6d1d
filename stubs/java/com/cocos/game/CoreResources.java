// Stand-in for the Cocos runtime SDK's CoreResources (closed engine SDK). The stand-in core has no
// resource apk, so the host's resources serve.
package com.cocos.game;

import android.content.Context;
import android.content.res.Resources;

public class CoreResources {
  public Resources resources;
  public String packageName;

  public CoreResources(Context context, String coreDir) {
    resources = context.getApplicationContext().getResources();
    packageName = context.getApplicationContext().getPackageName();
  }
}
