/*
 * Renders the search page's empty or failed state as a full-width row. The inflated layout shows
 * one of two messages, chosen by the failed flag, and its retry button calls back to whoever built
 * the data.
 */
package com.norvarel.game.words.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarel.game.words.R;

/**
 * Shown when a search finds nothing or fails, with a retry.
 */
public class EmptySearchItem extends SearchAdapter.Item {

  public interface EmptySearchListener {
    void onRetry();
  }

  public static class EmptySearchData {
    final boolean failed;
    final EmptySearchListener listener;

    public EmptySearchData(boolean failed, EmptySearchListener listener) {
      this.failed = failed;
      this.listener = listener;
    }
  }

  private final EmptySearchData data;

  public EmptySearchItem(EmptySearchData data) {
    this.data = data;
  }

  @Override
  protected View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_empty, parent, false);
  }

  /**
   * When failed is true the row shows the network-error text; otherwise it shows the no-results
   * text.
   */
  @Override
  protected void bind(View view) {
    ((TextView) view.findViewById(R.id.search_empty_text))
        .setText(data.failed ? R.string.net_error_text : R.string.search_empty_text);
    // The listener is called without a null check, so the data must always carry one.
    view.findViewById(R.id.search_empty_retry).setOnClickListener(v -> data.listener.onRetry());
  }
}
