/*
 * Starts a preload for two games, one of which has an empty package URL. It then binds the service
 * that was launched and waits until the server has tracked both a successful game package install
 * and a ready runtime core. The cached package is named by app id and version plus .cpk. The
 * download counts show that only the game with a URL was fetched.
 */
package com.norvarel.qu.open.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norvarel.game.words.AppTest;
import com.norvarel.qu.open.cocos.data.GameAppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

public class CocosPreloadServiceTest extends AppTest {

  private static GameAppInfo game(String appId, String version) {
    GameAppInfo info = new GameAppInfo();
    info.appId = appId;
    info.version = version;
    // Each package URL points at the test server and is keyed by app id.
    info.url = "http://127.0.0.1:18080/cocos/games/" + appId + ".cpk";
    return info;
  }

  /** The listed games' packages are downloaded into the cache and installed; empty entries are skipped. */
  @Test
  public void preloadDownloadsAndInstallsListedGames() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    GameAppInfo noUrl = game("g1002", "2.1.0");
    noUrl.url = "";
    CocosPreloadService.startPreload(app, "1.2.0", "release",
        Arrays.asList(game("g1001", "1.0.3"), noUrl));

    // startPreload only records a service start under Robolectric, so the test builds and binds
    // the service itself from that intent.
    Intent bound = shadowOf(app).getNextStartedService();
    assertEquals(CocosPreloadService.class.getName(), bound.getComponent().getClassName());
    Robolectric.buildService(CocosPreloadService.class, bound).create().bind();

    File cpk = new File(RuntimeGameEnv.getCachePath(), "g1001.1.0.3.cpk");
    // The tracked events are turned into one string and searched for the event name.
    waitFor("game installed", () -> String.valueOf(server.cocos().getTrackedEvents())
        .contains("preload_install_GAME_PACKAGE_success"));
    assertTrue(cpk.isFile());
    waitFor("core ready", () -> String.valueOf(server.cocos().getTrackedEvents())
        .contains("preload_runtime_core_success"));
    assertEquals(1, server.cocos().getDownloads("/cocos/games/g1001.cpk"));
    assertEquals(0, server.cocos().getDownloads("/cocos/games/g1002.cpk"));
  }
}
