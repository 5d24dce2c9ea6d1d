/*
 * Shows each LabelItem as a CommonKit row and keeps a single selected position that starts at -1
 * for none. A tap stores that row's position, tells the optional OnItemSelectListener, then runs
 * the onSelected callback, always in that order.
 */
package com.norvarel.game.words.main.user_label.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvarel.game.words.main.user_label.kit.CommonKit;
import com.norvarel.game.words.main.user_label.listener.OnItemSelectListener;
import com.norvarel.game.words.main.user_label.model.LabelItem;

import java.util.List;

/**
 * The answers of one question as CommonKit chips; a tap selects one.
 */
public class LabelAdapter extends BaseAdapter {

  private final List<LabelItem> items;
  private int selectedIndex = -1;
  private final Runnable onSelected;
  private OnItemSelectListener<Object> listener;

  /**
   * {@code onSelected} runs after each selection, once the row has shown it.
   */
  public LabelAdapter(List<LabelItem> items, Runnable onSelected) {
    this.items = items;
    this.onSelected = onSelected;
  }

  public void setOnItemSelectListener(OnItemSelectListener<Object> listener) {
    this.listener = listener;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public LabelItem getSelectedItem() {
    // Null until the first tap, because -1 means nothing is selected.
    return selectedIndex < 0 ? null : items.get(selectedIndex);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public LabelItem getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Reuses a recycled CommonKit and builds a new one only when the recycled view is missing or
    // of another type.
    CommonKit kit = convertView instanceof CommonKit ? (CommonKit) convertView : new CommonKit(parent.getContext());
    kit.setModel(items.get(position));
    kit.setSelectState(position == selectedIndex);
    // The listener is set again on every bind, so a recycled view reports its current position and
    // not the one it was first built for.
    kit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedIndex = position;
        if (listener != null) {
          listener.onItemSelect(position, items.get(position));
        }
        onSelected.run();
      }
    });
    return kit;
  }
}
