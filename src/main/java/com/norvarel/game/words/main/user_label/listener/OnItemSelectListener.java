/*
 * Callback for a chosen item, given its position and its data.
 */
package com.norvarel.game.words.main.user_label.listener;

public interface OnItemSelectListener<T> {

  void onItemSelect(int position, T data);
}
