/*
 * Sends every API call the same way. It builds the parameter list from the common parameters, the
 * token when signed in, a fresh request_id, and then the caller's own parameters. It reads the
 * host once from the manifest and reuses it. The body is parsed into ApiResponse of the given data
 * type, and each HTTP outcome becomes onSuccess, onFailure or onCancel on the ApiCallback.
 */
package com.norvarel.game.words.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.napi.Configure;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.handler.StringResponseHandler;
import com.norvarel.open.qbase.account.AccountHelper;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;

/**
 * How the API classes call the server: the host comes from the manifest's API_HOST meta-data, each
 * call carries the common parameters and the user's token, and the answer is parsed into an
 * ApiResponse of the given data type.
 */
public class GameRequest {

  /**
   * Cached after the first lookup, so later calls skip the PackageManager.
   */
  private static String host;

  public static String getHost(Context context) {
    if (host == null) {
      try {
        ApplicationInfo info = context.getPackageManager()
            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        host = info.metaData.getString("API_HOST");
      } catch (PackageManager.NameNotFoundException e) {
        // The app's own package name is expected to resolve, so failure is rethrown as an
        // unchecked error.
        throw new IllegalStateException(e);
      }
    }
    return host;
  }

  public static <T> HttpRequest get(Context context, String path, NameValueUtils params, Type dataType,
                                    ApiCallback<ApiResponse<T>> callback) {
    return call(Method.Get, context, path, params, dataType, callback);
  }

  public static <T> HttpRequest post(Context context, String path, NameValueUtils params, Type dataType,
                                     ApiCallback<ApiResponse<T>> callback) {
    return call(Method.Post, context, path, params, dataType, callback);
  }

  private static <T> HttpRequest call(Method method, Context context, String path, NameValueUtils params,
                                      Type dataType, final ApiCallback<ApiResponse<T>> callback) {
    // Created for each call. It is sent to the server and used in errors when the server's answer
    // has no request_id of its own.
    final String requestId = UUID.randomUUID().toString();
    NameValueUtils all = NameValueUtils.init();
    for (Map.Entry<String, String> param : RequestUtils.getCommonParams().entrySet()) {
      all.append(param.getKey(), param.getValue());
    }
    if (AccountHelper.isLogin()) {
      all.append("token", AccountHelper.getUser().getToken());
    }
    all.append("request_id", requestId);
    // The caller's pairs go after the common ones, and a null params adds nothing.
    if (params != null) {
      all.build().addAll(params.build());
    }
    // For example, a dataType of GameStartModel.class yields ApiResponse<GameStartModel>, so Gson
    // fills data with that class.
    final Type type = TypeToken.getParameterized(ApiResponse.class, dataType).getType();
    return HttpClient.getInstance().request(method, getHost(context) + path, null, all.build(),
        new Configure.CommonConfigure(), new StringResponseHandler() {
          @Override
          public void onSuccess(@Nullable HttpRequest request, int httpCode, String body) {
            // The body is parsed even when no callback is waiting.
            ApiResponse<T> response = JSONUtils.toObj(body, type);
            if (callback == null) {
              return;
            }
            // An unparseable body is reported as code -1 with the locally made request id.
            if (response == null) {
              callback.onFailure(new GameApiException(-1, "bad response", requestId));
            } else if (response.code != 0) {
              // Any non-zero code fails with the server's message. It prefers the server's
              // request_id and falls back to the local one.
              callback.onFailure(new GameApiException(response.code, response.msg,
                  response.requestId != null ? response.requestId : requestId));
            } else {
              callback.onSuccess(response);
            }
          }

          @Override
          public void onFailed(@Nullable HttpRequest request, String url, Throwable error) {
            if (callback != null) {
              // Transport errors also use code -1, with the throwable's message.
              callback.onFailure(new GameApiException(-1, error.getMessage(), requestId));
            }
          }

          @Override
          public void onCancel(@Nullable HttpRequest request) {
            if (callback != null) {
              callback.onCancel();
            }
          }
        });
  }
}
