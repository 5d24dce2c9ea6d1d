/*
 * Binds one SearchItem into a full-width hot-game row. The adapter inflates the layout once per
 * view type and calls bind for each position, so bind rewrites every field of the reused view.
 */
package com.norvarel.game.words.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.request.model.SearchItem;
import com.norvarel.game.words.util.ActivityUtils;
import com.norvarel.game.words.view.NetImageView;

/**
 * A hot game row: icon, name, description and its download button.
 */
public class HotGameItem extends SearchAdapter.Item {

  private final SearchItem item;

  public HotGameItem(SearchItem item) {
    this.item = item;
  }

  @Override
  protected View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hot_game, parent, false);
  }

  @Override
  protected void bind(View view) {
    ((NetImageView) view.findViewById(R.id.search_game_icon)).loadImage(item.getIconUrl(), 8);
    // ActivityUtils.setText writes an empty string for a null title or description, so a recycled
    // row does not keep the previous game's text.
    ActivityUtils.setText((TextView) view.findViewById(R.id.search_game_title), item.getTitle());
    ActivityUtils.setText((TextView) view.findViewById(R.id.search_game_desc), item.getDescription());
    ((ViewSearchDownloadView) view.findViewById(R.id.search_game_download)).setDownloadInfo(item);
  }
}
