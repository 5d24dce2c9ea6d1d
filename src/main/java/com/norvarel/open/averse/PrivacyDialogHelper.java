/*
 * Shows a privacy dialog that cannot be cancelled and has two buttons, and reports the user's
 * choice to a PrivacyCallback.
 */
package com.norvarel.open.averse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvarel.open.averse.callback.PrivacyCallback;

/**
 * The privacy agreement dialog: it cannot be dismissed without a choice.
 */
public class PrivacyDialogHelper {

  /**
   * This is the only state value this class passes to onAgree.
   */
  public static final int STATE_AGREED = 1;

  public static AlertDialog show(Activity activity, final PrivacyCallback callback) {
    // setCancelable(false) makes the back key and taps outside the dialog do nothing, so only the
    // two buttons close it. Each button dismisses the dialog after its callback returns.
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle("隐私政策")
        .setCancelable(false)
        .setPositiveButton("同意", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            callback.onAgree(STATE_AGREED);
          }
        })
        .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            callback.onRefuse();
          }
        })
        .create();
    dialog.show();
    return dialog;
  }
}
