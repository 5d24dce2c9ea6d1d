/*
 * Handles calls from game pages: each JavascriptInterface method turns its argument into a
 * parameter object or JSON options and does its work on the activity, by changing the status bar,
 * downloading a file or showing a dialog. It answers either with a return value (setStatusBar) or
 * through the CompletionHandler, which may be called later from a network or dialog callback. UI
 * changes are posted with runOnUiThread because bridge calls arrive on a thread other than the
 * main one. The only state it keeps is the activity, which supplies the UI thread, storage, the
 * content resolver and dialogs.
 */
package com.norvarel.qu.open.single.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.HttpCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.model.DlgAction;
import com.norvarel.game.words.model.PicSaveBridgeParam;
import com.norvarel.game.words.model.PicSaveBridgeResponse;
import com.norvarel.game.words.model.StatusBridgeParam;
import com.norvarel.qu.open.QAppWebView;

import org.json.JSONObject;

import java.io.File;

/**
 * The JS API of the game pages ("GameBridge.method" through the web view's bridge): status bar
 * colour and text mode, saving a picture, and a native dialog whose button the page gets back.
 */
public class GameBridge extends AbstractApiHandler {

  /**
   * Host activity; every UI change, storage directory and dialog goes through it.
   */
  private final Activity activity;

  /**
   * {@code webView} is the page's: the bridge answers through it (its HybridContext).
   */
  public GameBridge(Activity activity, QAppWebView webView) {
    this.activity = activity;
  }

  public String getBridgeName() {
    return "GameBridge";
  }

  /**
   * {status_bg_color: "#RRGGBB", status_text_mode: 1 dark text | 0 light}: sets the status bar.
   */
  @JavascriptInterface
  public Object setStatusBar(Object args) {
    // args arrives as an object and its string form is parsed as JSON; a null result or a missing
    // colour returns false without touching the UI.
    final StatusBridgeParam param = JSONUtils.toObj(String.valueOf(args), StatusBridgeParam.class);
    if (param == null || param.statusBgColor == null) {
      return false;
    }
    final int color;
    // The colour is parsed here, on the calling thread, so an invalid value such as "#12" answers
    // false at once instead of failing inside the UI runnable.
    try {
      color = Color.parseColor(param.statusBgColor);
    } catch (IllegalArgumentException e) {
      return false;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        StatusBarHelper.setStatusBarColor(activity, color, 0);
        // Only mode 1 switches the text mode; any other value leaves the bar's text mode as it
        // was.
        if (param.statusTextMode == 1) {
          StatusBarHelper.setStatusBarLightMode(activity);
        }
      }
    });
    // True means the change was accepted and queued, not that it has already been drawn.
    return true;
  }

  /**
   * {picUrl, saveToPhotoAlbum}: downloads the picture into the app's pictures, also into the
   * photo album when asked; answers PicSaveBridgeResponse (data: the file, or the error).
   */
  @JavascriptInterface
  public void savePicture(Object args, final CompletionHandler handler) {
    final PicSaveBridgeParam param = JSONUtils.toObj(String.valueOf(args), PicSaveBridgeParam.class);
    final PicSaveBridgeResponse response = new PicSaveBridgeResponse();
    // A missing or empty URL answers at once, with only the message set.
    if (param == null || param.picUrl == null || param.picUrl.isEmpty()) {
      response.data = "no picUrl";
      handler.complete(response);
      return;
    }
    // The file name comes from the URL's hash, so the same URL always lands on the same file; for
    // example, a hash of -1 gives "ffffffff.png".
    String name = Integer.toHexString(param.picUrl.hashCode()) + ".png";
    final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    new RequestUtils.Builder(param.picUrl).callback(new HttpCallback() {
      @Override
      public void onSuccess(Object result) {
        response.success = true;
        response.data = file.getAbsolutePath();
        // With the album option, data is replaced by the string that insertImage returns, and
        // success follows whether that string is non-null; an exception becomes its message.
        if (param.saveToPhotoAlbum) {
          try {
            response.data = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                file.getAbsolutePath(), file.getName(), null);
            response.success = response.data != null;
          } catch (Exception e) {
            response.success = false;
            response.data = e.getMessage();
          }
        }
        handler.complete(response);
      }

      @Override
      public void onFailed(APIStatus status) {
        // A failed download carries the error's string form; success keeps the value the response
        // was created with.
        response.data = String.valueOf(status.throwable);
        handler.complete(response);
      }
    }).download(file);
  }

  /**
   * {title, content, confirm, cancel, data}: a native dialog; answers DlgAction with action
   * "confirm" or "cancel" and the call's data.
   */
  @JavascriptInterface
  public void showDialog(Object args, final CompletionHandler handler) {
    // Anything other than a JSONObject is treated as empty options, so the dialog shows an empty
    // title and text with the default confirm label.
    final JSONObject options = args instanceof JSONObject ? (JSONObject) args : new JSONObject();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The dialog is not cancelable, so back or outside taps cannot close it and the page
        // always gets its answer from a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle(options.optString("title"))
            .setMessage(options.optString("content"))
            .setCancelable(false)
            .setPositiveButton(options.optString("confirm", "确定"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                answer("confirm");
              }
            });
        // The cancel button exists only when the options contain a cancel key, even if its text is
        // empty.
        if (options.has("cancel")) {
          builder.setNegativeButton(options.optString("cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              answer("cancel");
            }
          });
        }
        builder.show();
      }

      private void answer(String action) {
        DlgAction result = new DlgAction();
        result.action = action;
        // The call's data is sent back unchanged, and is null when absent.
        result.data = options.optString("data", null);
        handler.complete(result);
      }
    });
  }
}
