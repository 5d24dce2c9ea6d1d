/*
 * Fetches a game token and game information from a backend over HTTP GET and reports the outcome
 * through an IRequestCallback. getGToken and getGameInfo copy the keys they need from the caller's
 * map into query parameters and pass the endpoint URL to callMethod. callMethod parses the JSON
 * body into a BaseResponse of the requested model type. Each endpoint URL is the static override
 * set through its setter when that is non-empty; otherwise it is a base host picked by the debug
 * flag plus a fixed path.
 */
package com.norvarel.qu.open.cocos.request;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.handler.StringResponseHandler;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.cocos.request.model.CocosGameInfo;
import com.norvarel.qu.open.cocos.request.model.GToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GameApi {

    private static final String TAG = GameApi.class.getSimpleName();
    /**
     * URL overrides, volatile so a value set on one thread is seen by requests built on another;
     * null or empty means the default is used.
     */
    private static volatile String sCustomGTokenUrl = null;
    private static volatile String sCustomGameInfoUrl = null;

    private static String getBaseUrl() {

        // Debug builds use the test host over plain http, release builds use https.
        return App.isDebug() ? "http://api-test.example" : "https://api.example";
    }

    /**
     * 获取游戏Token的接口地址
     */
    private static String getGTokenUrl() {

        // Setting an empty string restores the default, since TextUtils.isEmpty treats null and ""
        // alike.
        if (!TextUtils.isEmpty(sCustomGTokenUrl)) {
            return sCustomGTokenUrl;
        }

        return getBaseUrl() + "/x/user/token";
    }

    /**
     * 设置获取游戏Token的接口地址
     */
    public static void setGTokenUrl(String gTokenUrl) {

        sCustomGTokenUrl = gTokenUrl;
    }

    /**
     * 获取游戏信息的接口地址
     */
    private static String getGameInfoUrl() {

        if (!TextUtils.isEmpty(sCustomGameInfoUrl)) {
            return sCustomGameInfoUrl;
        }

        return getBaseUrl() + "/x/cocos/game";
    }

    /**
     * 设置获取游戏信息的接口地址
     */
    public static void setGameInfoUrl(String gameInfoUrl) {

        sCustomGameInfoUrl = gameInfoUrl;
    }

    /**
     * Only the platform and token keys are read and other entries are ignored; params itself must
     * not be null, or get throws.
     */
    public static void getGToken(Map<String, String> params, IRequestCallback<BaseResponse<GToken>> callback) {

        NameValueUtils requestParams = NameValueUtils.init();

        requestParams.append("platform", params.get("platform"));
        requestParams.append("token", params.get("token"));

        callMethod(getGTokenUrl(), null, requestParams.build(), callback, GToken.class);
    }

    public static void getGameInfo(Map<String, String> params, IRequestCallback<BaseResponse<CocosGameInfo>> callback) {

        NameValueUtils requestParams = NameValueUtils.init();

        requestParams.append("platform", params.get("platform"));
        requestParams.append("app_id", params.get("app_id"));
        requestParams.append("g_token", params.get("g_token"));

        callMethod(getGameInfoUrl(), null, requestParams.build(), callback, CocosGameInfo.class);
    }

    private static <T> void callMethod(final String url, Map<String, String> headers,
                                       List<NameValueUtils.NameValuePair> params,
                                       final IRequestCallback<BaseResponse<T>> callback, final Class<T> clazz) {

        // Sends a GET with no extra headers; a null callback means the response is only logged.
        HttpClient.getInstance().request(Method.Get, url, headers, params, new Configure(), new StringResponseHandler() {
            @Override
            public void onSuccess(@Nullable HttpRequest request, int httpCode, String response) {

                Logger.log(TAG, "callMethod onSuccess "
                        + " statusCode = " + httpCode
                        + " response = " + response);

                if (null != callback) {

                    // Java erases T at runtime, so a ParameterizedType for BaseResponse with clazz
                    // as its only argument is built by hand to let the JSON parser fill the data
                    // field as clazz.
                    BaseResponse<T> data = (BaseResponse<T>) JSONUtils.toObj(response, new ParameterizedType() {
                        @Override
                        public Type[] getActualTypeArguments() {
                            return new Class[]{clazz};
                        }

                        @Override
                        public Type getOwnerType() {
                            return null;
                        }

                        @Override
                        public Type getRawType() {
                            return BaseResponse.class;
                        }
                    });

                    // A null parse result is reported as a failure with a fixed message and no
                    // code.
                    if (data == null) {
                        callback.onFailed(new ApiException("\u7f51\u7edc\u8fd4\u56de\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                    } else {

                        // Only code 0 counts as success; any other value, e.g. 1, goes to onFailed
                        // with the body's code, showErr and msg even though the HTTP call
                        // succeeded.
                        if (data.code == 0) {

                            callback.onSuccess(data);
                        } else {

                            callback.onFailed(new ApiException(data.code, data.showErr, data.msg));
                        }
                    }
                }
            }

            @Override
            public void onFailed(@Nullable HttpRequest request, String url, Throwable error) {

                // Transport failures keep only the throwable's message.
                if (null != callback) callback.onFailed(new ApiException(error.getMessage()));
            }

            @Override
            public void onCancel(@Nullable HttpRequest request) {

                if (null != callback) callback.onCancel();
            }
        });
    }

    /**
     * Returning false from needSign sends these calls without the signing step of the common
     * configuration.
     */
    public static class Configure extends com.norvarel.framework.http.napi.Configure.CommonConfigure {

        @Override
        public boolean needSign() {

            return false;
        }
    }
}
