package com.norvarel.game.words.preference;

import android.content.Context;

import com.norvarel.framework.core.utils.PreferenceUtil;

/**
 * The user's resource info from the session sync, kept in the preferences.
 */
public class PreferenceHelper {

  public static final String KEY_RESOURCE = "user_resource";

  public static void save(Context context, String value) {
    PreferenceUtil.putString(context, KEY_RESOURCE, value);
  }
}
