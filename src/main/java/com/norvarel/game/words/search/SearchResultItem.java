/*
 * Binds a SearchItem into one half-width grid cell with an icon, a title and a download control.
 * The download view reads the item itself to show its state.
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
 * A search hit, one cell of the two-column grid: icon, name and its download control.
 */
public class SearchResultItem extends SearchAdapter.Item {

  private final SearchItem item;

  public SearchResultItem(SearchItem item) {
    this.item = item;
  }

  @Override
  protected View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
  }

  @Override
  protected void bind(View view) {
    ((NetImageView) view.findViewById(R.id.search_game_icon)).loadImage(item.getIconUrl(), 8);
    // A null title becomes empty text.
    ActivityUtils.setText((TextView) view.findViewById(R.id.search_game_title), item.getTitle());
    ((ViewSearchDownloadView) view.findViewById(R.id.search_game_download)).setDownloadInfo(item);
  }

  @Override
  protected boolean isFullSpan() {
    // Returning false makes the adapter clear full span on the staggered grid's layout params, so
    // two hits sit side by side.
    return false;
  }
}
