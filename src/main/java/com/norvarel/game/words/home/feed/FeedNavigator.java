package com.norvarel.game.words.home.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.home.model.FeedCoinModel;
import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.report.ReportHelper;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameRequest;
import com.norvarel.qu.open.cocos.process.CocosStackManager;

import java.util.Map;

/**
 * Where a tap on a home game goes: a Cocos game into the mini-game runtime, an H5 game's page
 * (through the main screen's game page when it is the host), an ad's landing page (its url), or the coin claim of a coin card.
 */
public class FeedNavigator {

  public static void openGame(Context context, String source, GameItemModel model) {
    if (model != null && model.cocosSwitch) {
      Bundle game = new Bundle();
      game.putString("app_id", model.appId);
      game.putString("platform", "android");
      game.putString("source", source);
      CocosStackManager.getInstance().openCocosGame(context, game);
      return;
    }
    if (model == null || TextUtils.isEmpty(model.url)) {
      return;
    }
    if (context instanceof MainActivity) {
      ((MainActivity) context).openGame(model.url);
    } else {
      ReportHelper.openUrl(context, model.url);
    }
  }

  public static void openAd(Activity activity, String categoryId, String source, String adId, GameItemModel model) {
    openGame(activity, source, model);
  }

  /**
   * Claims the card's coins; onDone runs once they are claimed, a refusal shows the server's message.
   */
  public static void openFeedCoin(final Activity activity, FeedCoinModel model, final Runnable onDone) {
    GameRequest.post(activity, "/home/feed_coin/receive", NameValueUtils.init().append("id", model.id), Map.class,
        new ApiCallback<ApiResponse<Map>>() {
          @Override
          public void onSuccess(ApiResponse<Map> response) {
            if (onDone != null) {
              onDone.run();
            }
          }

          @Override
          public void onFailure(GameApiException e) {
            ToastUtil.show(e.message);
          }
        });
  }
}
