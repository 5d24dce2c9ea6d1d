package com.norvarel.framework.core.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JSONUtils {

  private static final Gson GSON = new Gson();

  public static String toJSON(Object object) {
    return GSON.toJson(object);
  }

  /**
   * Null when the text is not JSON of that type.
   */
  public static <T> T toObj(String json, Type type) {
    try {
      return GSON.fromJson(json, type);
    } catch (RuntimeException e) {
      return null;
    }
  }
}
