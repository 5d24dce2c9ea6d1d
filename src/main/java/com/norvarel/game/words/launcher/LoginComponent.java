/*
 * Runs the login sequence for a host activity. It first asks for the phone-state permission, then
 * waits for a device-id answer, then tries a restored session, then quick login, and finally shows
 * the interactive login page once game-start preloading finishes. Each step falls through to the
 * next on a failing code, an error or an empty token. Success saves the user through AccountHelper
 * and hands the token to the listener given to startLogin. permissionState keeps the permission
 * prompt from repeating across startLogin calls.
 */
package com.norvarel.game.words.launcher;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.game.common.util.PermissionUtil;
import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.RemoteConfig;
import com.norvarel.game.words.base.BaseLoader;
import com.norvarel.game.words.constant.PreferenceKeys;
import com.norvarel.game.words.preload.GameStartPreloader;
import com.norvarel.game.words.request.model.GameStartModel;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginKit;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.ApiResult;
import com.norvarel.open.biz.login.ui.LoginUiHelper;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.open.qbase.device.DeviceIdProvider;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class LoginComponent {
    private FragmentActivity activity;
    /**
     * NOT_REQUEST leads to a check or prompt. REQUESTING means a prompt is pending. GRANTED and
     * DENIED both mean login can continue without asking again.
     */
    private PermissionState permissionState = PermissionState.NOT_REQUEST;
    private LoginSuccessListener listener;

    enum PermissionState {
        NOT_REQUEST,
        GRANTED,
        REQUESTING,
        DENIED,
    }

    public interface LoginSuccessListener {
        void onLoginSuccess(String token);
    }

    public LoginComponent(FragmentActivity activity) {
        this.activity = activity;
    }

    public void startLogin(LoginSuccessListener listener) {
        this.listener = listener;
        checkPermission(activity);
    }

    private void checkPermission(final FragmentActivity host) {
        if (permissionState == PermissionState.NOT_REQUEST) {
            if (PermissionUtil.hasPermission(host, Manifest.permission.READ_PHONE_STATE)) {
                LoginKit.getInstance().init(host);
                continueLogin();
                // The permission is already held, so LoginKit is initialised and login continues
                // without a prompt.
                permissionState = PermissionState.GRANTED;
            } else {
                permissionState = PermissionState.REQUESTING;
                try {
                    new RxPermissions(host)
                            .request(Manifest.permission.READ_PHONE_STATE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    // Either answer continues login; only a grant initialises
                                    // LoginKit here.
                                    if (granted) {
                                        LoginKit.getInstance().init(host);
                                        permissionState = PermissionState.GRANTED;
                                    } else {
                                        permissionState = PermissionState.DENIED;
                                    }
                                    continueLogin();
                                }
                            });
                } catch (Exception e) {
                    // If the permission request throws, the permission counts as denied so login
                    // still moves on.
                    e.printStackTrace();
                    permissionState = PermissionState.DENIED;
                    continueLogin();
                }
            }
        } else if (permissionState == PermissionState.GRANTED || permissionState == PermissionState.DENIED) {
            // Later calls after a result skip the prompt. REQUESTING matches neither branch, so a
            // call during the prompt only replaces the listener, and the pending answer continues
            // login.
            continueLogin();
        }

    }

    private void continueLogin() {
        // The device id, state and message are not used; the request only holds login back until
        // the provider answers.
        DeviceIdProvider.request(new DeviceIdProvider.Listener() {
            @Override
            public void onResult(String deviceId, int state, String message) {
                restoreLogin();
            }
        });
    }

    private void restoreLogin() {
        // HAS_LOGIN is written only after a successful restore below. Once it is set, later
        // launches skip the restore attempt and go straight to quick login.
        if (PreferenceUtil.getBoolean(activity, PreferenceKeys.HAS_LOGIN)) {
            quickLogin();
        } else {
            LoginKit.getInstance().restoreLogin(activity, new LoginCallback<ApiResult<UserModel>>() {
                @Override
                public void onSuccess(ApiResult<UserModel> response) {
                    if (response != null && response.code == 0) {
                        UserModel user = response.data;
                        if (user != null && !TextUtils.isEmpty(user.getToken())) {
                            AccountHelper.saveUser(user);
                            // Unlike quick login, a restored session also sets the AppLog user id
                            // and the HAS_LOGIN flag.
                            com.ss.android.common.applog.AppLog.setUserUniqueID(user.getUserId());
                            PreferenceUtil.putBoolean(activity, PreferenceKeys.HAS_LOGIN, true);
                            if (listener != null) {
                                listener.onLoginSuccess(user.getToken());
                            }
                        } else {
                            quickLogin();
                        }
                    } else {
                        quickLogin();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    quickLogin();
                }

                // Cancelling ends the sequence: no fallback runs and the listener is not called.
                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void quickLogin() {
        LoginKit.getInstance().quickLogin(activity, new LoginCallback<ApiResult<UserModel>>() {
            @Override
            public void onSuccess(ApiResult<UserModel> response) {
                // Success needs code 0, non-null data and a non-empty token. For example, code 0
                // with an empty token still falls through to the login page.
                if (response != null && response.code == 0) {
                    UserModel user = response.data;
                    if (user != null && !TextUtils.isEmpty(user.getToken())) {
                        AccountHelper.saveUser(user);
                        if (listener != null) {
                            listener.onLoginSuccess(user.getToken());
                        }
                    } else {
                        proceedAfterPreload();
                    }
                } else {
                    proceedAfterPreload();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                proceedAfterPreload();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 请求到了gamestart后,允许显示登录页.
     */
    public void proceedAfterPreload() {
        // Nothing is shown while the launcher is stopped, and nothing here schedules a later
        // attempt.
        if (LaucherLifecycleObserver.getInstance().isStopped()) {
            return;
        }
        GameApplication instance = GameApplication.getInstance();
        // Without a composite preloader or game-start preloader, no login page is shown from this
        // method.
        if (instance.getCompositePreloader() != null) {
            GameStartPreloader preloader = instance.getCompositePreloader().getGameStartPreloader();
            if (preloader != null) {
                // Success and failure both show the login page, so the preload result only decides
                // when the page appears.
                preloader.registerCallback(new BaseLoader.Callback<GameStartModel>() {
                    @Override
                    public void onSuccess(GameStartModel gameStartModel) {
                        showLoginPage();
                    }

                    @Override
                    public void onFailure() {
                       showLoginPage();
                    }
                });
            }
        }
    }
    private void showLoginPage() {
        // A remote flag chooses between the WeChat login page and the default login page.
        if (RemoteConfig.getInstance().isEnabled("open_login_wechat")) {
            LoginUiHelper.getInstance().openLogin(activity, "wechat_login", true);
        } else {
            LoginUiHelper.showLogin(activity);
        }
    }
}
