/*
 * Drives the launch screen: startLogin signs in, announces the login on the default EventBus, then
 * loadGameInfo requests the game start info and reports the result to the view. The view is the
 * attached activity, so results arriving after onDestroy are dropped.
 */
package com.norvarel.game.words.launcher;

import android.support.v4.app.FragmentActivity;

import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.base.ActivityDelegate;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.model.GameStartModel;
import com.norvarel.open.qbase.account.LoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The launch screen's logic: signs the device in, then loads the game start info and tells the
 * view to open home or to show the error.
 */
public class LauncherPresenter extends ActivityDelegate {

  private LoginComponent loginComponent;

  /**
   * Returns null once onDestroy has cleared the activity, which the callbacks check before calling
   * the view.
   */
  private LauncherView getView() {
    return (LauncherView) getActivity();
  }

  public void startLogin() {
    // The login component is made on the first call and reused afterwards; the activity must be a
    // FragmentActivity.
    if (loginComponent == null) {
      loginComponent = new LoginComponent((FragmentActivity) getActivity());
    }
    loginComponent.startLogin(new LoginComponent.LoginSuccessListener() {
      @Override
      public void onLoginSuccess(String token) {
        // Other subscribers hear of the login before the start info request is sent.
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN));
        loadGameInfo();
      }
    });
  }

  public void loadGameInfo() {
    GameApplication.getInstance().getCompositePreloader().getGameStartPreloader()
        .load(new ApiCallback<ApiResponse<GameStartModel>>() {
          @Override
          public void onSuccess(ApiResponse<GameStartModel> response) {
            if (getView() != null) {
              getView().onOpenHomePage();
            }
          }

          @Override
          public void onFailure(GameApiException e) {
            if (getView() != null) {
              getView().onShowGameInfoErrorUI(e.requestId, e.code);
            }
          }
        });
  }

  /**
   * Loads again after the failed request {@code requestId}.
   */
  public void retry(String requestId) {
    // Loads again through loadGameInfo, so the outcome once more reaches onOpenHomePage or the
    // error UI.
    loadGameInfo();
  }
}
