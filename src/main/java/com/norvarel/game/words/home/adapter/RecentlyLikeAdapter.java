/*
 * Binds the caller's list of recently played games into cells, one per entry, and reports taps on
 * a cell or on its action button to one optional listener, along with the cell's current position.
 */
package com.norvarel.game.words.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.qukan.ui.imageloader.ImageLoader;

import java.util.List;

/**
 * The recently played cells: icon, name and the game's action button. A placeholder cell (no
 * appId) shows the empty icon and takes no taps.
 */
public class RecentlyLikeAdapter extends RecyclerView.Adapter<RecentlyLikeAdapter.Holder> {

  /**
   * Both callbacks get the tapped game and the holder's adapter position, read at tap time.
   */
  public interface OnItemActionListener {
    void onActionClick(GameItemModel model, int position);

    void onItemClick(GameItemModel model, int position);
  }

  static class Holder extends RecyclerView.ViewHolder {
    final ImageView icon;
    final TextView name;
    final TextView action;

    Holder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.rl_img_icon);
      name = itemView.findViewById(R.id.rl_text_name);
      action = itemView.findViewById(R.id.rl_text_action);
    }
  }

  private final Context context;
  private final List<GameItemModel> items;
  private OnItemActionListener listener;

  public RecentlyLikeAdapter(Context context, List<GameItemModel> items) {
    this.context = context;
    this.items = items;
  }

  public void setOnItemActionListener(OnItemActionListener listener) {
    this.listener = listener;
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recently_like, parent, false));
  }

  @Override
  public void onBindViewHolder(final Holder holder, int position) {
    final GameItemModel model = items.get(position);
    // Holders are recycled, so the placeholder branch resets every view a real game may have set
    // before it returns.
    if (TextUtils.isEmpty(model.appId)) {
      holder.icon.setImageResource(R.mipmap.icon_default_game);
      holder.name.setText("");
      holder.action.setVisibility(View.INVISIBLE);
      holder.itemView.setOnClickListener(null);
      // setOnClickListener makes a view clickable even when given null, so clickable is switched
      // off afterwards.
      holder.itemView.setClickable(false);
      return;
    }
    ImageLoader.with(context).load(model.icon).placeholder(R.mipmap.icon_default_game).into(holder.icon);
    holder.name.setText(model.name);
    // The action button is shown only when the game has a button title.
    holder.action.setVisibility(TextUtils.isEmpty(model.buttonTitle) ? View.INVISIBLE : View.VISIBLE);
    holder.action.setText(model.buttonTitle);
    // The position is read when tapped, not captured at bind time, so it follows later moves;
    // without a listener the tap does nothing.
    holder.action.setOnClickListener(v -> {
      if (listener != null) {
        listener.onActionClick(model, holder.getAdapterPosition());
      }
    });
    holder.itemView.setOnClickListener(v -> {
      if (listener != null) {
        listener.onItemClick(model, holder.getAdapterPosition());
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
