/*
 * Shows a recommended SearchItem as a video card in one column of the grid. Unlike the inflated
 * rows, the card view is built in code and given its own layout params.
 */
package com.norvarel.game.words.search;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.R;
import com.norvarel.game.words.request.model.SearchItem;

/**
 * A recommendation: a video card in the two-column grid.
 */
public class YouMayLoveItem extends SearchAdapter.Item {

  private final SearchItem item;

  public YouMayLoveItem(SearchItem item) {
    this.item = item;
  }

  @Override
  protected View createView(ViewGroup parent) {
    ViewSearchRecommend view = new ViewSearchRecommend(parent.getContext());
    // Staggered-grid params are set here so that the adapter's full-span check applies to this
    // view, and the card gets equal margins on all four sides.
    StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    int margin = parent.getResources().getDimensionPixelSize(R.dimen.search_card_margin);
    params.setMargins(margin, margin, margin, margin);
    view.setLayoutParams(params);
    return view;
  }

  @Override
  protected void bind(View view) {
    ((ViewSearchRecommend) view).bindModel(item);
  }

  @Override
  protected boolean isFullSpan() {
    return false;
  }
}
