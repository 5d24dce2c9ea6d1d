/*
 * Fetches the newest-version info for the app and, when a newer version exists and the activity is
 * still active, shows a dialog that opens the download url. Every path ends in onCheckComplete: a
 * failed request, no new version, or the dialog closing. This lets callers hold their start-up
 * flow until the check is over.
 */
package com.norvarel.game.common.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvarel.framework.core.utils.ActivityStateUtils;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;

/**
 * Asks the server whether a newer version exists and offers it; the check completes once the
 * answer is in and any offer is closed.
 */
public class UpgradeHelper {

  private final Activity activity;

  private UpgradeHelper(Activity activity) {
    this.activity = activity;
  }

  public static UpgradeHelper with(Activity activity) {
    return new UpgradeHelper(activity);
  }

  /**
   * {@code manual}: the user asked (not used by the start-up check); {@code force}: the offer
   * cannot be declined.
   */
  public void check(boolean manual, final boolean force, final UpgradeCallback callback) {
    GameRequest.get(activity, "/app/upgrade", null, UpgradeModel.class, new ApiCallback<ApiResponse<UpgradeModel>>() {
      @Override
      public void onSuccess(ApiResponse<UpgradeModel> response) {
        final UpgradeModel model = response.data;
        // Without data, without a new version, or with an activity that is no longer active, the
        // check completes at once and no dialog is shown.
        if (model == null || !model.hasNew || !ActivityStateUtils.isActive(activity)) {
          callback.onCheckComplete();
          return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle(model.title)
            .setCancelable(!force)
            .setPositiveButton("升级", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Opens the url with whatever app handles ACTION_VIEW for it. AlertDialog then
                // dismisses itself after the click.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.url)));
              }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                callback.onCheckComplete();
              }
            });
        if (!force) {
          builder.setNegativeButton("取消", null);
        }
        builder.show();
      }

      @Override
      public void onFailure(GameApiException e) {
        // A failed request still completes the check, so the caller continues.
        callback.onCheckComplete();
      }
    });
  }
}
