/*
 * Implements LoginUiService and is declared through QkServiceDeclare as its singleton provider. It
 * opens agreement pages in a web view and stores and reads the user through AccountHelper. Login
 * closes pages, posts a LOGIN event and then merges fresh profile fields into the stored user.
 * Logout clears the stored user, posts LOGOUT, runs an optional registered handler and restarts at
 * LauncherActivity. Session refresh syncs user data and keeps the returned value in preferences.
 */
package com.norvarel.game.words.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.norvarel.bridge.web.WebViewLauncher;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.framework.core.service.QkServiceDeclare;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.handler.HandlerRegistry;
import com.norvarel.game.words.handler.LogoutHandler;
import com.norvarel.game.words.preference.PreferenceHelper;
import com.norvarel.game.words.report.ReportHelper;
import com.norvarel.game.words.launcher.LauncherActivity;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.UserApi;
import com.norvarel.game.words.request.model.ResourceInfo;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginManager;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.LoginResult;
import com.norvarel.open.biz.login.ui.LoginUiService;
import com.norvarel.open.qbase.account.AccountHelper;
import com.norvarel.open.qbase.account.LoginEvent;
import com.norvarel.qu.open.single.stack.StackManager;

import org.greenrobot.eventbus.EventBus;

@QkServiceDeclare(api = LoginUiService.class, singleton = true)
public class LoginUiBridge implements LoginUiService {

    @Override
    public void openAgreement(Context context, int type, String url) {
        // Types 1 to 5 replace the caller's url with a fixed page. Any other type keeps the url
        // that was passed in.
        switch (type) {
            /**
             * 主协议
             */
            case 1:
                url = "https://docs.example/pub/prd/bays.html";
                break;

            /**
             * 移动协议
             */
            case 2:
                url = "https://wap.cmpassport.com/resources/html/contract.html";
                break;

            /**
             * 联通协议
             */
            case 3:
                url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
                break;

            /**
             * 电信协议
             */
            case 4:
                url = "https://e.189.cn/sdk/agreement/detail.do";
                break;
            case 5:
                url = "https://docs.example/pub/prd/bayL.html";
                break;
            default:
                break;

        }
        // If there was no override and the caller's url is null or empty, nothing opens.
        if (!TextUtils.isEmpty(url)) {
            ApiRequest.WebViewOptions webViewOptions = new ApiRequest.WebViewOptions();
            webViewOptions.url = url;
            WebViewLauncher.open(context, webViewOptions);
        }
    }

    @Override
    public void showCustomerService(Context context) {
        // Only shows a short toast.
        Toast.makeText(context, "客服", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void saveUser(Context context, UserModel userModel) {
        AccountHelper.saveUser(userModel);
    }

    @Override
    public UserModel getUser() {
        return AccountHelper.getUser();
    }

    @Override
    public void login(final Context context, String requestCode) {
        // The main page and the calling activity are closed, and LoginEvent(LOGIN) is posted, before
        // the user info request is answered.
        MainActivity.finishPage();
        if(context instanceof Activity){
            ((Activity) context).finish();
        }
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN));
        // The token is read from the stored user at the time of the call, which is after the LOGIN
        // event has been posted.
        LoginManager.getInstance().getUserInfo(context, getUser().getToken(), new LoginCallback<LoginResult<UserModel>>() {
            @Override
            public void onSuccess(LoginResult<UserModel> loginResult) {
                UserModel userModel = loginResult.data;
                // The fetched fields are merged into the stored user rather than replacing it, so
                // any field not copied here keeps its stored value.
                UserModel current = getUser();
                // The fetched binding flags are booleans, and the setters take ints, so true
                // becomes 1 and false becomes 0.
                current.setBindWechat(userModel.isBindWechat() ? 1:0);
                current.setBindPhone(userModel.isBindPhone() ? 1:0);
                current.setNickname(userModel.getNickname());
                current.setAvatar(userModel.getAvatar());
                current.setPhone(userModel.getPhone());
                current.setSex(userModel.getSex());
                saveUser(context, current);
                // The member id becomes the AppLog user unique id.
                com.ss.android.common.applog.AppLog.setUserUniqueID(userModel.getMemberId());
            }

            @Override
            public void onError(Throwable throwable) {
                // A failure is only logged. The stored user stays as it was.
                Log.d("bridge", "onFailed");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void refreshSession(Context context) {
        // Uses the request code stored by AccountHelper.
        syncUserData(context, AccountHelper.getRequestCode());

    }
    @Override
    public void logout(Context context) {
        MainActivity.finishPage();
        // The stored user is reset to UserModel.EMPTY before LoginEvent(LOGOUT) is posted and the
        // logout handler runs, so both already see the logged-out state.
        AccountHelper.saveUser(UserModel.EMPTY);
        // Clears the AppLog user id that login set.
        com.ss.android.common.applog.AppLog.setUserUniqueID(null);
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGOUT));
        AppContext.getInstance().setLoggedIn(false);
        // 退出登录，执行其他动作
        LogoutHandler logoutHandler = HandlerRegistry.getLogoutHandler();
        // A logout handler may not be registered, in which case this step is skipped.
        if (logoutHandler != null) {
            logoutHandler.onLogout(context);
        }
        try {
            // The activity stack is emptied first so that the launcher starts fresh.
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
            StackManager.recycleAll();
            Intent intent = new Intent(context, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    private void syncUserData(final Context context, String requestCode) {
        UserModel userModel = AccountHelper.getUser();
        // When no user is stored, the new-user flag is sent as false.
        UserApi.syncUser(context, requestCode, userModel != null ? userModel.isNewUser() : false, new ApiCallback<ApiResponse<ResourceInfo>>() {

            @Override
            public void onSuccess(ApiResponse<ResourceInfo> resourceInfoResponse) {
                // The value is saved and reported only when it is present and non-empty. Failure
                // and cancel change nothing.
                if (resourceInfoResponse != null && resourceInfoResponse.data != null && !TextUtils.isEmpty(resourceInfoResponse.data.value)) {
                    PreferenceHelper.save(context, resourceInfoResponse.data.value);
                    ReportHelper.report(context);
                }
            }

            @Override
            public void onFailure(GameApiException e) {
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
