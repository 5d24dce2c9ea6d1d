/*
 * Lays out a titled list of words as rows of three tappable words inside one full-width item. Word
 * taps and the clear button both report to the HotWordsListener in the data. bind rebuilds the
 * rows on every call.
 */
package com.norvarel.game.words.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.game.words.R;

import java.util.List;

/**
 * A titled set of words (热门搜索, 搜索历史, 大家都在搜), three to a row; tapping one searches it.
 * A clearable set has a 清除 button.
 */
public class HotWordsItem extends SearchAdapter.Item {

  private static final int WORDS_PER_ROW = 3;

  public interface HotWordsListener {
    void onWordClick(String keyword);

    void onClear();
  }

  public static class HotWordsData {
    final String source;
    final String title;
    final String key;
    final List<String> words;
    final boolean clearable;
    final HotWordsListener listener;

    public HotWordsData(String source, String title, String key, List<String> words, boolean clearable,
                        HotWordsListener listener) {
      this.source = source;
      this.title = title;
      this.key = key;
      this.words = words;
      this.clearable = clearable;
      this.listener = listener;
    }
  }

  private final HotWordsData data;

  public HotWordsItem(HotWordsData data) {
    this.data = data;
  }

  @Override
  protected View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hot_words, parent, false);
  }

  @Override
  protected void bind(View view) {
    ((TextView) view.findViewById(R.id.search_words_title)).setText(data.title);
    View clear = view.findViewById(R.id.search_words_clear);
    clear.setVisibility(data.clearable ? View.VISIBLE : View.GONE);
    clear.setOnClickListener(v -> data.listener.onClear());
    LinearLayout rows = view.findViewById(R.id.search_words_rows);
    // Rows from an earlier bind are dropped first; without this, a recycled view would append a
    // second copy of the rows.
    rows.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(view.getContext());
    LinearLayout row = null;
    for (int i = 0; i < data.words.size(); i++) {
      // A new row starts at each multiple of three. Words 0 to 2 fill the first row and 3 to 5 the
      // second, so seven words make three rows, and the last row holds one word.
      if (i % WORDS_PER_ROW == 0) {
        row = (LinearLayout) inflater.inflate(R.layout.item_search_word_row, rows, false);
        rows.addView(row);
      }
      final String word = data.words.get(i);
      // The row layout must hold at least three TextView children. Slot i % 3 picks this word's
      // view, and slots past the end of the list keep the visibility the row layout gives them.
      TextView wordView = (TextView) row.getChildAt(i % WORDS_PER_ROW);
      wordView.setVisibility(View.VISIBLE);
      wordView.setText(word);
      wordView.setOnClickListener(v -> data.listener.onWordClick(word));
    }
  }
}
