/*
 * Turns the tab models into BottomTabsItemView rows. getView reuses convertView only when it is
 * already a BottomTabsItemView, binds it to the model at that position, and forwards a tap on it
 * to the listener with that position.
 */
package com.norvarel.game.words.main.bottom_tabs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The bottom tabs' views: one BottomTabsItemView per tab; a tap selects the tab.
 */
public class BottomTabsAdapter extends BaseAdapter {

  public interface OnTabClickListener {
    void onTabClick(int index);
  }

  private final List<BottomTabsItemModel> tabs;
  private final OnTabClickListener listener;

  public BottomTabsAdapter(List<BottomTabsItemModel> tabs, OnTabClickListener listener) {
    this.tabs = tabs;
    this.listener = listener;
  }

  /**
   * Tab 0 is the default, and TabsController starts its pending tab from this value.
   */
  public int getDefaultSelectedIndex() {
    return 0;
  }

  @Override
  public int getCount() {
    return tabs.size();
  }

  @Override
  public BottomTabsItemModel getItem(int position) {
    return tabs.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    BottomTabsItemView view = convertView instanceof BottomTabsItemView
        ? (BottomTabsItemView) convertView : new BottomTabsItemView(parent.getContext());
    view.setModel(tabs.get(position));
    // The click listener is set again on every getView, so a recycled view reports its new
    // position instead of the one it was first built for.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onTabClick(position);
      }
    });
    return view;
  }
}
