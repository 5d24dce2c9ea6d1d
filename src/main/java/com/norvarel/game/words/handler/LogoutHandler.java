package com.norvarel.game.words.handler;

import android.content.Context;

/**
 * What else the app clears when the user signs out.
 */
public interface LogoutHandler {

  void onLogout(Context context);
}
