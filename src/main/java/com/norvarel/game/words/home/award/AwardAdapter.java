package com.norvarel.game.words.home.award;

import com.norvarel.game.words.home.model.award.AwardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The award list's eight cells over its awards: a cell is made and added to the list the first
 * time it is asked for, and bound with its award when the list has placed it.
 */
public class AwardAdapter {

  private final List<AwardModel> models;
  private final AwardItem[] items = new AwardItem[8];

  public AwardAdapter(List<AwardModel> models) {
    this.models = models == null ? new ArrayList<AwardModel>() : models;
  }

  public AwardItem getItem(int index, AwardListView listView) {
    if (items[index] == null) {
      items[index] = new AwardItem(listView.getContext());
      listView.addView(items[index].getView());
    }
    return items[index];
  }

  public void finishItem(int index, AwardListView listView) {
    getItem(index, listView).bind(getModel(index));
  }

  public AwardModel getModel(int index) {
    return index < models.size() ? models.get(index) : null;
  }
}
