package com.norvarel.game.words.preload;

/**
 * The loaders that start with the launch.
 */
public class CompositePreloader {

  private final GameStartPreloader gameStartPreloader = new GameStartPreloader();
  private boolean started;

  public GameStartPreloader getGameStartPreloader() {
    return gameStartPreloader;
  }

  /**
   * Starts the loaders once per process.
   */
  public void start() {
    if (!started) {
      started = true;
      gameStartPreloader.load();
    }
  }
}
