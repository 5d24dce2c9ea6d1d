package com.norvarel.game.words.home;

import android.text.TextUtils;

import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.game.words.home.model.RewardTaskModel;

/**
 * A feed game as its card shows it: a game with a preview video gets the tall 3:4 card, one
 * without gets the square card (type 1).
 */
public class GameFeedItem {

  private final GameItemModel model;

  public GameFeedItem(GameItemModel model) {
    this.model = model;
  }

  public int getCardType() {
    return TextUtils.isEmpty(model.videoAddr) ? 1 : 2;
  }

  public String getIconUrl() {
    return model.icon;
  }

  public String getThumbnailUrl() {
    return TextUtils.isEmpty(model.videoCover) ? model.backgroundPic : model.videoCover;
  }

  public String getName() {
    return model.name;
  }

  public String getDesc() {
    return model.desc;
  }

  public RewardTaskModel getRewardTask() {
    return model.task;
  }

  public String getVideoUrl() {
    return model.videoAddr;
  }
}
