package com.norvarel.framework.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.norvarel.framework.annotation.Route;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens activities by route path. Routes are read once from the activities the manifest declares
 * and their @Route annotation.
 */
public class Router {

  private static Map<String, String> routes;

  public static Builder build(String path) {
    return new Builder(path);
  }

  static synchronized String resolve(Context context, String path) {
    if (routes == null) {
      routes = new HashMap<>();
      try {
        ActivityInfo[] activities = context.getPackageManager()
            .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
          try {
            Route route = Class.forName(info.name).getAnnotation(Route.class);
            if (route != null) {
              routes.put(route.value(), info.name);
            }
          } catch (ClassNotFoundException e) {
            Log.w("Router", "no class for " + info.name);
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    return routes.get(path);
  }

  public static class Builder {

    private final String path;
    private final Bundle extras = new Bundle();
    private int requestCode = -1;

    Builder(String path) {
      this.path = path;
    }

    public Builder with(Bundle bundle) {
      if (bundle != null) {
        extras.putAll(bundle);
      }
      return this;
    }

    /**
     * Starts the activity for a result with this request code (from an activity or a fragment).
     */
    public Builder requestCode(int requestCode) {
      this.requestCode = requestCode;
      return this;
    }

    /**
     * Starts the route's activity from the fragment, for a result when a request code was given;
     * false when no activity declares the route.
     */
    public boolean go(Fragment fragment) {
      String className = resolve(fragment.getContext(), path);
      if (className == null) {
        Log.w("Router", "no activity for route " + path);
        return false;
      }
      Intent intent = new Intent().setClassName(fragment.getContext(), className).putExtras(extras);
      if (requestCode >= 0) {
        fragment.startActivityForResult(intent, requestCode);
      } else {
        fragment.startActivity(intent);
      }
      return true;
    }

    /**
     * Starts the route's activity; false when no activity declares the route.
     */
    public boolean go(Context context) {
      String className = resolve(context, path);
      if (className == null) {
        Log.w("Router", "no activity for route " + path);
        return false;
      }
      Intent intent = new Intent().setClassName(context, className).putExtras(extras);
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      if (requestCode >= 0 && context instanceof Activity) {
        ((Activity) context).startActivityForResult(intent, requestCode);
        return true;
      }
      context.startActivity(intent);
      return true;
    }
  }
}
