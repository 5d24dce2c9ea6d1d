/*
 * Collects name/value pairs in insertion order through chained append calls and hands them over as
 * a list.
 */
package com.norvarel.framework.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the ordered request parameters of a call.
 */
public class NameValueUtils {

  private final List<NameValuePair> pairs = new ArrayList<>();

  public static NameValueUtils init() {
    return new NameValueUtils();
  }

  public NameValueUtils append(String name, Object value) {
    // Values become text through String.valueOf, so 601 becomes "601". A null value stays null,
    // and a repeated name is added again rather than replaced.
    pairs.add(new NameValuePair(name, value == null ? null : String.valueOf(value)));
    return this;
  }

  public List<NameValuePair> build() {
    return pairs;
  }

  public static class NameValuePair {
    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
      this.name = name;
      this.value = value;
    }
  }
}
