// Stand-in for the Cocos runtime SDK's ChooseImageHandle (closed engine SDK): a pending image pick.
package com.cocos.game.utils;

public class ChooseImageHandle {
  private boolean cancelled;

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
