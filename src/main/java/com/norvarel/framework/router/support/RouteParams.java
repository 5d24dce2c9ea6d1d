/*
 * Wraps the extras of the Intent that started a route for typed reads with defaults. A null Intent
 * and an Intent without extras both read as an empty Bundle.
 */
package com.norvarel.framework.router.support;

import android.content.Intent;
import android.os.Bundle;

/**
 * The extras a route was started with.
 */
public class RouteParams {

  private final Bundle extras;

  private RouteParams(Bundle extras) {
    // Replacing null with an empty Bundle lets every getter return its default instead of needing
    // a null check.
    this.extras = extras != null ? extras : new Bundle();
  }

  public static RouteParams getInstance(Intent intent) {
    return new RouteParams(intent != null ? intent.getExtras() : null);
  }

  public String getString(String key, String defaultValue) {
    return extras.getString(key, defaultValue);
  }

  public int getInt(String key, int defaultValue) {
    return extras.getInt(key, defaultValue);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return extras.getBoolean(key, defaultValue);
  }

  public Object getObject(String key) {
    // Returns null when the key is absent. The caller casts the value to its own type.
    return extras.get(key);
  }
}
