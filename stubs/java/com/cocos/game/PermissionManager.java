// Stand-in for the Cocos runtime SDK's PermissionManager (closed engine SDK): maps Android
// permissions to the game's and hands results to the game.
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PermissionManager {
  public String[] requestedPermissions;
  public String[] grantedPermissions;
  public CocosGameHandle.GameOpenSysPermTipDialogListener sysPermTipDialogListener;
  public String dialogTitle = "";
  public String dialogMessage = "";
  public String positiveButtonText = "OK";
  public String negativeButtonText = "Cancel";

  public static boolean isGranted(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static String[] merge(String[] a, String[] b) {
    Set<String> all = new LinkedHashSet<>(Arrays.asList(a));
    all.addAll(Arrays.asList(b));
    return all.toArray(new String[0]);
  }

  public static String[] mapPermissions(String[] permissions) {
    List<String> names = new ArrayList<>();
    for (String permission : permissions) {
      CocosGameHandle.Permission p = toPermission(permission);
      if (p != null && !names.contains(p.name())) {
        names.add(p.name());
      }
    }
    return names.toArray(new String[0]);
  }

  public static boolean hasPermanentlyDenied(List<String> denied) {
    Activity activity = org.cocos2dx.lib.Cocos2dxHelper.getActivity();
    for (String permission : denied) {
      if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        return true;
      }
    }
    return false;
  }

  public static CocosGameHandle.Permission toPermission(String permission) {
    switch (permission) {
      case Manifest.permission.ACCESS_FINE_LOCATION:
      case Manifest.permission.ACCESS_COARSE_LOCATION:
        return CocosGameHandle.Permission.LOCATION;
      case Manifest.permission.RECORD_AUDIO:
        return CocosGameHandle.Permission.RECORD;
      case Manifest.permission.WRITE_EXTERNAL_STORAGE:
        return CocosGameHandle.Permission.WRITE_PHOTOS_ALBUM;
      case Manifest.permission.CAMERA:
        return CocosGameHandle.Permission.CAMERA;
      default:
        return null;
    }
  }

  /** Hands the permission result to the game. */
  public void notifyResult(Object requester, String[] granted, String[] denied) {
    JNI.permissionResult(granted, denied);
  }

  /** The tip dialog's positive button: ask again for what was denied. */
  public void onTipPositive(String[] denied, String[] permissions) {
    Activity activity = org.cocos2dx.lib.Cocos2dxHelper.getActivity();
    if (activity != null) {
      ActivityCompat.requestPermissions(activity, permissions, 65501);
    }
  }

  /** The tip dialog's negative button: the request ends denied. */
  public void onTipNegative(String[] permissions) {
    notifyResult(null, null, mapPermissions(permissions));
  }
}
