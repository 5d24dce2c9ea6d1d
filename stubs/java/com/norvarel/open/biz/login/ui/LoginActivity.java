package com.norvarel.open.biz.login.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in of the sign-in SDK's login page: a plain page started over the caller. It signs the
 * device in as a user confirming the page would and is the page handed to the app's
 * LoginUiService, which closes it; the caller then resumes.
 */
public class LoginActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LoginUiHelper.getInstance().signIn(this);
  }
}
