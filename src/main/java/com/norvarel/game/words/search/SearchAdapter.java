package com.norvarel.game.words.search;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's list: each display item makes and binds its own view. Items of one class share
 * a view type; all but grid cells span both columns.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

  /**
   * One row of the search page.
   */
  public abstract static class Item {

    protected abstract View createView(ViewGroup parent);

    protected abstract void bind(View view);

    /** False for the two-column cells (results and recommendations). */
    protected boolean isFullSpan() {
      return true;
    }
  }

  static class Holder extends RecyclerView.ViewHolder {
    Holder(View itemView) {
      super(itemView);
    }
  }

  private List<Item> items = new ArrayList<>();
  private final List<Class<?>> types = new ArrayList<>();
  private final List<Item> typeSamples = new ArrayList<>();

  @SuppressWarnings("unchecked")
  public void setItems(List items) {
    this.items = new ArrayList<>((List<Item>) items);
  }

  @Override
  public int getItemViewType(int position) {
    Item item = items.get(position);
    int type = types.indexOf(item.getClass());
    if (type < 0) {
      types.add(item.getClass());
      typeSamples.add(item);
      type = types.size() - 1;
    }
    return type;
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(typeSamples.get(viewType).createView(parent));
  }

  @Override
  public void onBindViewHolder(Holder holder, int position) {
    Item item = items.get(position);
    ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
    if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
      ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(item.isFullSpan());
    }
    item.bind(holder.itemView);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
