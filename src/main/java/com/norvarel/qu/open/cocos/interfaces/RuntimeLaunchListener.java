package com.norvarel.qu.open.cocos.interfaces;

import com.norvarel.qu.open.cocos.request.model.CocosGameInfo;
import com.norvarel.qu.open.cocos.request.model.GToken;

/**
 * The steps of a game launch: game info, bridge JS, then check, download and install of the core
 * and the game package.
 */
public interface RuntimeLaunchListener {

  void onLaunchStart();

  void onLaunchSuccess();

  void onCheckStart(ResourceType type);

  void onCheckSuccess(ResourceType type);

  void onCheckFailure(ResourceType type, Throwable throwable);

  void onDownloadJsSuccess(String jsPath);

  void onDownloadJsFail();

  void onDownloadStart(ResourceType type);

  void onDownloadProgress(ResourceType type, long current, long total);

  void onDownloadRetry(ResourceType type, int retryCount);

  void onDownloadSuccess(ResourceType type, String path);

  void onDownloadFailure(ResourceType type, Throwable throwable);

  void onGetGameInfoSuccess(GToken token, CocosGameInfo gameInfo);

  void onGetGameInfoFailed(Throwable throwable);

  void onGetGameInfoCancel();

  void onInstallStart(ResourceType type);

  void onInstallSuccess(ResourceType type);

  void onInstallFailure(ResourceType type, Throwable throwable);
}
