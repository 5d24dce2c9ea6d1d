/*
 * A full-width heading row whose text comes from SectionTitleData. Only the title is shown; source
 * and key ride along in the data without being displayed.
 */
package com.norvarel.game.words.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarel.game.words.R;

/**
 * A section heading (热门游戏, 共找到相关结果N个, 你可能喜欢).
 */
public class SectionTitleItem extends SearchAdapter.Item {

  public static class SectionTitleData {
    final String source;
    final String title;
    final String key;

    public SectionTitleData(String source, String title, String key) {
      this.source = source;
      this.title = title;
      this.key = key;
    }
  }

  private final SectionTitleData data;

  public SectionTitleItem(SectionTitleData data) {
    this.data = data;
  }

  @Override
  protected View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_section_title, parent, false);
  }

  /**
   * setText runs on every bind, so a recycled heading view always shows this item's title.
   */
  @Override
  protected void bind(View view) {
    ((TextView) view.findViewById(R.id.search_section_title)).setText(data.title);
  }
}
