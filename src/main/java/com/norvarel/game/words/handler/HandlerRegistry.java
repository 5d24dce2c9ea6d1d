package com.norvarel.game.words.handler;

import android.content.Context;

import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.game.words.preference.PreferenceHelper;

/**
 * The app's handlers of account events.
 */
public class HandlerRegistry {

  /**
   * On sign-out the user's resource info from the session sync goes.
   */
  private static final LogoutHandler LOGOUT_HANDLER = new LogoutHandler() {
    @Override
    public void onLogout(Context context) {
      PreferenceUtil.putString(context, PreferenceHelper.KEY_RESOURCE, "");
    }
  };

  public static LogoutHandler getLogoutHandler() {
    return LOGOUT_HANDLER;
  }
}
