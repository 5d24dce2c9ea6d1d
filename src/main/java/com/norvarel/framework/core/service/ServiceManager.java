/*
 * Resolves an api interface to an implementation instance. On first use it scans application
 * meta-data for entries whose value is qk_service, loads each named class and maps the api in its
 * QkServiceDeclare to that class. getService then creates a new instance on each call, or only
 * once when the annotation says singleton.
 */
package com.norvarel.framework.core.service;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norvarel.framework.core.common.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Service implementations by api. The implementations are listed once, as application meta-data
 * whose value is "qk_service" and whose name is the class; each class's @QkServiceDeclare names
 * its api.
 */
public class ServiceManager {

  /**
   * implementations() builds this map lazily, and getService's class lock covers that first build.
   */
  private static Map<Class<?>, Class<?>> implementations;
  private static final Map<Class<?>, Object> SINGLETONS = new HashMap<>();

  @SuppressWarnings("unchecked")
  public static synchronized <T> T getService(Class<T> api) {
    Class<?> implementation = implementations().get(api);
    if (implementation == null) {
      return null;
    }
    // Singletons are keyed by api, so one cached instance answers every later call for it.
    Object service = SINGLETONS.get(api);
    if (service == null) {
      try {
        // Needs an accessible no-argument constructor, and a failure surfaces as
        // IllegalStateException.
        service = implementation.newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      if (implementation.getAnnotation(QkServiceDeclare.class).singleton()) {
        SINGLETONS.put(api, service);
      }
    }
    return (T) service;
  }

  private static Map<Class<?>, Class<?>> implementations() {
    if (implementations == null) {
      implementations = new HashMap<>();
      try {
        ApplicationInfo info = App.get().getPackageManager()
            .getApplicationInfo(App.get().getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData == null ? new Bundle() : info.metaData;
        for (String name : metaData.keySet()) {
          if ("qk_service".equals(metaData.get(name))) {
            Class<?> implementation = Class.forName(name);
            // If two classes declare the same api, the one read later replaces the earlier one.
            implementations.put(implementation.getAnnotation(QkServiceDeclare.class).api(), implementation);
          }
        }
      } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    return implementations;
  }
}
