package com.norvarel.open.qbase.account;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.open.biz.account.UserModel;

/**
 * The signed-in user, kept in the preferences; signed in means a user with a token.
 */
public class AccountHelper {

  private static final String KEY_USER = "account_user";

  public static UserModel getUser() {
    Context context = App.get();
    UserModel user = JSONUtils.toObj(PreferenceUtil.getString(context, KEY_USER, ""), UserModel.class);
    return user != null ? user : UserModel.EMPTY;
  }

  public static void saveUser(UserModel user) {
    PreferenceUtil.putString(App.get(), KEY_USER, user == UserModel.EMPTY ? "" : JSONUtils.toJSON(user));
  }

  public static boolean isLogin() {
    return !TextUtils.isEmpty(getUser().getToken());
  }

  /**
   * The request code of the user's sign-in.
   */
  public static String getRequestCode() {
    return getUser().getRequestCode();
  }

  public static String getUserId() {
    return getUser().getUserId();
  }
}
