package com.norvarel.bridge.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.norvarel.platform.log.Logger;

/**
 * Permission results of the web containers.
 */
public class PermissionHelper {

  /**
   * Logs each permission the user refused for a page's request.
   */
  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults) {
    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        Logger.info("PermissionHelper", activity.getClass().getSimpleName() + " " + requestCode + " refused " + permissions[i]);
      }
    }
  }
}
