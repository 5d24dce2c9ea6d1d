/*
 * Parses a URL's query into an ordered map from names to values, which can be read by name or
 * turned into a Bundle; an empty or non-hierarchical URL gives an empty map.
 */
package com.norvarel.qu.open.single.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a URL.
 */
public class QueryUtil {

  public static Entity parse(String url) {
    Entity entity = new Entity();
    if (!TextUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      if (uri.isHierarchical()) {
        // Names are unique and keep the order in which they first appear; for a repeated name
        // getQueryParameter gives the first value, so "?a=1&b=2&a=3" yields a=1 and b=2.
        for (String name : uri.getQueryParameterNames()) {
          entity.params.put(name, uri.getQueryParameter(name));
        }
      }
    }
    return entity;
  }

  public static class Entity {

    private final Map<String, String> params = new LinkedHashMap<>();

    public String getParam(String name) {
      return params.get(name);
    }

    /**
     * The parameters as string extras; null when there are none.
     */
    public Bundle getBundle() {
      if (params.isEmpty()) {
        return null;
      }
      Bundle bundle = new Bundle();
      for (Map.Entry<String, String> param : params.entrySet()) {
        bundle.putString(param.getKey(), param.getValue());
      }
      return bundle;
    }
  }
}
