/*
 * Holds, in one process-wide instance, the game start configuration plus the live video and login
 * state that screens share. setConfig builds a fresh config whose nested objects start as empty
 * placeholders and copies over only the parts the server sent. As a result getConfig,
 * getTabConfig, getAdConfig and isAdEnabled can follow tabConfig, adConfig, settings and data
 * without null checks. The config is swapped as one reference under the instance lock; liveVideo
 * and loggedIn are plain fields with no locking.
 */
package com.norvarel.game.words;

import com.norvarel.game.words.main.live_video.model.LiveVideoModel;
import com.norvarel.game.words.request.model.GameStartModel;

import java.util.ArrayList;

/**
 * The app's configuration from the game start info, and the state the screens share.
 */
public class AppContext {

  private static final AppContext INSTANCE = new AppContext();

  /**
   * This starts as the empty config, so anything read before the first setConfig gets placeholders
   * rather than null.
   */
  private GameStartModel config = empty();
  private LiveVideoModel liveVideo;
  private boolean loggedIn;

  public static AppContext getInstance() {
    return INSTANCE;
  }

  /**
   * Every nested object is created, down to an empty tab list and an empty report, so each getter
   * chain in this class holds.
   */
  private static GameStartModel empty() {
    GameStartModel model = new GameStartModel();
    model.tabConfig = new GameStartModel.TabConfig();
    model.tabConfig.tabs = new ArrayList<>();
    model.adConfig = new GameStartModel.AdConfig();
    model.settings = new GameStartModel.Settings();
    model.data = new GameStartModel.Data();
    model.data.report = new GameStartModel.Report();
    return model;
  }

  /**
   * Takes the game start info; parts the server left out keep their empty defaults.
   */
  public synchronized void setConfig(GameStartModel model) {
    // A new object is built on each call, so a reader holding the previous config never sees it
    // half replaced.
    GameStartModel config = empty();
    if (model != null) {
      // Switches are copied as sent and may be null.
      config.switches = model.switches;
      // The server's tab config is taken only when its tab list is present; otherwise the empty
      // list stays.
      if (model.tabConfig != null && model.tabConfig.tabs != null) {
        config.tabConfig = model.tabConfig;
      }
      config.adConfig = model.adConfig != null ? model.adConfig : config.adConfig;
      config.settings = model.settings != null ? model.settings : config.settings;
      // Likewise, data is taken only when it carries a report.
      if (model.data != null && model.data.report != null) {
        config.data = model.data;
      }
    }
    this.config = config;
  }

  public synchronized GameStartModel getConfig() {
    return config;
  }

  public GameStartModel.TabConfig getTabConfig() {
    return getConfig().tabConfig;
  }

  public GameStartModel.AdConfig getAdConfig() {
    return getConfig().adConfig;
  }

  public boolean isAdEnabled() {
    // When the server sent no ad config, this reads the enabled field of the empty AdConfig
    // created in empty().
    return getAdConfig().enabled;
  }

  public LiveVideoModel getLiveVideo() {
    return liveVideo;
  }

  public void setLiveVideo(LiveVideoModel liveVideo) {
    this.liveVideo = liveVideo;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
  }
}
