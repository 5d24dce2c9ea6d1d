/*
 * Holds its own copy of the feed entries and builds one card view per entry, choosing the coin
 * card or the game card by whether the entry carries feed coins; removal keeps positions in step
 * with the list.
 */
package com.norvarel.game.words.home.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.home.GameFeedItem;
import com.norvarel.game.words.home.model.GameItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's cards: a coin card for an entry with feed coins, a game card otherwise. A tap goes to
 * onItemClick with the entry and its position.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final int TYPE_GAME = 0;
  private static final int TYPE_COIN = 1;

  private final Activity activity;
  private final List<GameItemModel> items = new ArrayList<>();

  public FeedAdapter(Activity activity) {
    this.activity = activity;
  }

  /**
   * Does nothing here; taps take effect only where a subclass overrides it.
   */
  public void onItemClick(GameItemModel item, int position) {
  }

  public void setItems(List<GameItemModel> list) {
    // Entries are copied into the adapter's own list, so later changes to list do not reach it.
    items.clear();
    items.addAll(list);
  }

  public GameItemModel getItem(int position) {
    // Out-of-range positions, such as -1 from a holder no longer in the list, give null instead of
    // throwing.
    return position >= 0 && position < items.size() ? items.get(position) : null;
  }

  /**
   * The entry's position now, or -1 once it is gone.
   */
  public int indexOf(GameItemModel item) {
    return items.indexOf(item);
  }

  public void removeItem(int position) {
    // Out-of-range positions are ignored; a valid removal is animated through notifyItemRemoved.
    if (position >= 0 && position < items.size()) {
      items.remove(position);
      notifyItemRemoved(position);
    }
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).feedCoin != null ? TYPE_COIN : TYPE_GAME;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = viewType == TYPE_COIN ? new FeedCashView(activity) : new GameCardView(activity);
    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return new RecyclerView.ViewHolder(view) {
    };
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    final GameItemModel item = items.get(position);
    // The holder's view class, fixed by the view type, decides which bind runs.
    if (holder.itemView instanceof FeedCashView) {
      ((FeedCashView) holder.itemView).bind(item.feedCoin);
    } else {
      ((GameCardView) holder.itemView).bind(new GameFeedItem(item));
    }
    // The position is looked up at tap time, so it reflects removals made since binding.
    holder.itemView.setOnClickListener(v -> onItemClick(item, holder.getAdapterPosition()));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
