// Stand-in for the Cocos runtime SDK's SettingsDialogManager (closed engine SDK): the permission
// a game sent the user to the settings for.
package com.cocos.game;

import android.app.Activity;

public class SettingsDialogManager {
  public CocosGameHandle.Permission pendingPermission;
  public CocosGameHandle.GameOpenSettingDialogListener openSettingDialogListener;

  public static boolean isGranted(Activity activity, CocosGameHandle.Permission permission) {
    for (String name : androidPermissions(permission)) {
      if (activity == null || !PermissionManager.isGranted(activity, name)) {
        return false;
      }
    }
    return true;
  }

  private static String[] androidPermissions(CocosGameHandle.Permission permission) {
    switch (permission) {
      case LOCATION:
        return new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
      case RECORD:
        return new String[]{android.Manifest.permission.RECORD_AUDIO};
      case WRITE_PHOTOS_ALBUM:
        return new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
      case CAMERA:
        return new String[]{android.Manifest.permission.CAMERA};
      default:
        return new String[0];
    }
  }

  public void notifyResult(CocosGameHandle.Permission permission, boolean granted) {
    pendingPermission = null;
    JNI.permissionResult(granted ? new String[]{permission.name()} : null,
        granted ? null : new String[]{permission.name()});
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }
}
