/*
 * Shows toasts on the application context, so callers need no activity. Plain text is shown
 * briefly and warnings for the long duration.
 */
package com.norvarel.framework.ui.toast;

import android.widget.Toast;

import com.norvarel.framework.core.common.App;

public class ToastUtil {

  public static void show(String text) {
    Toast.makeText(App.get(), text, Toast.LENGTH_SHORT).show();
  }

  /**
   * A warning stays longer.
   */
  public static void showWarning(String text) {
    Toast.makeText(App.get(), text, Toast.LENGTH_LONG).show();
  }
}
