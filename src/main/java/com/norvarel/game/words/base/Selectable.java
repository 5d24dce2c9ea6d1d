/*
 * A view or item that can be switched between selected and unselected.
 */
package com.norvarel.game.words.base;

public interface Selectable {

  void setSelectState(boolean selected);
}
