/*
 * A data-free, full-width row inflated from the divider layout that sits between results and
 * recommendations. bind is empty because nothing in it changes with position.
 */
package com.norvarel.game.words.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.R;

/**
 * The band between the results and the recommendations.
 */
public class RecommendDividerItem extends SearchAdapter.Item {

  @Override
  protected View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_divider, parent, false);
  }

  @Override
  protected void bind(View view) {
  }
}
