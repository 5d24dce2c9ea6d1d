package com.norvarel.open.biz.login.ui;

import android.content.Context;

import com.norvarel.open.biz.account.UserModel;

/**
 * Stand-in of the sign-in SDK: what the app provides to the SDK's login pages.
 */
public interface LoginUiService {

  void openAgreement(Context context, int type, String url);

  void showCustomerService(Context context);

  void saveUser(Context context, UserModel userModel);

  UserModel getUser();

  void login(Context context, String requestCode);

  void refreshSession(Context context);

  void logout(Context context);
}
