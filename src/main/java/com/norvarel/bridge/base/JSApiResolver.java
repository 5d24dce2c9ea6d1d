package com.norvarel.bridge.base;

import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.commoninterface.IWebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The JS API objects a container was given, by namespace: finds the object that answers a
 * "namespace.method" call.
 */
public class JSApiResolver {

  private static final Map<String, Object> API_OBJECTS = new HashMap<>();
  private static IWebView webView;

  /**
   * The container whose objects are resolved from now on.
   */
  public static synchronized void init(IWebView container) {
    if (webView != container) {
      webView = container;
      API_OBJECTS.clear();
    }
  }

  public static synchronized Object getApiObj(String namespace, String name) {
    Object object = API_OBJECTS.get(namespace);
    return object != null && findMethod(object, method(name)) != null ? object : null;
  }

  /**
   * Whether "namespace.method" names a @JavascriptApi method of an object given to the container.
   */
  public static synchronized boolean hasMethod(String name) {
    int dot = name == null ? -1 : name.lastIndexOf('.');
    Object object = API_OBJECTS.get(dot < 0 ? "" : name.substring(0, dot));
    Method method = object == null ? null : findMethod(object, method(name));
    return method != null && method.getAnnotation(JavascriptApi.class) != null;
  }

  private static String method(String name) {
    return name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
  }

  private static Method findMethod(Object object, String name) {
    for (Method method : object.getClass().getMethods()) {
      if (method.getName().equals(name)) {
        return method;
      }
    }
    return null;
  }
}
