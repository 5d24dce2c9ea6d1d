/*
 * Runs a search page whose two-column grid is rebuilt wholesale from item lists. search() handles
 * typed, clicked, cleared and initial keywords alike. An empty keyword shows the hot page, with
 * hot games, hot words and history, through fetchHot and showHot. A non-empty keyword saves
 * history, shows a loading item and requests results, which showSearchResult turns into rows plus
 * optional suggestions and recommendations from cached hot data. The searching and showingResult
 * flags decide whether a late hot-data answer may redraw the list. A draw listener plays at most
 * three fully visible recommend views.
 */
package com.norvarel.game.words.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarel.framework.annotation.Route;
import com.norvarel.game.common.util.PageTracker;
import com.norvarel.game.common.utils.PrefUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.base.ActivityDelegate;
import com.norvarel.game.words.page.PageResumeHelper;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.RequestManager;
import com.norvarel.game.words.request.model.HotData;
import com.norvarel.game.words.request.model.SearchItem;
import com.norvarel.game.words.request.model.SearchResult;
import com.norvarel.game.words.ui.BaseActivity;
import com.norvarel.qukan.ui.view.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(value = "/Game/SearchActivity")
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * True while a search request is in flight. During that time search() returns early, and
     * showHot() leaves the list alone so late hot data cannot replace loading.
     */
    private boolean searching = false;
    /**
     * True from a search with a keyword until the next empty one, so late hot data cannot replace
     * its results either.
     */
    private boolean showingResult = false;
    /**
     * Null until the first successful fetch. fetchHot requests only while it is null, and
     * showSearchResult reads its recommendations.
     */
    private HotData hotData = null;

    private SearchAdapter adapter = new SearchAdapter();
    private StaggeredGridLayoutManager layoutManager = null;
    private RecyclerView recyclerView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the page opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setContentView(R.layout.activity_search);

        ClearEditText keyword = (ClearEditText) this.findViewById(R.id.search_keyword);
        keyword.setOnEditorActionListener(this);
        keyword.setOnClearListener(new ClearEditText.OnClearListener() {
            @Override
            public void onClear(String text) {
                // Clearing runs an empty search, which returns to the hot page. Empty keywords are
                // never tracked, so the null source is never sent.
                search("", null);
            }
        });

        recyclerView = (RecyclerView) this.findViewById(R.id.search_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // drawListener is a field set at construction, so it already exists here. It fires on
        // every draw, so playback follows scrolling and list changes.
        recyclerView.getViewTreeObserver().addOnDrawListener(drawListener);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTracker.track("search_result_back", "click", null);
                finish();
            }
        });

        // The default empty keyword shows the hot page. A passed keyword is searched at once with
        // source 300003.
        String defaultText = getStringParam("keyword", "");
        search(defaultText, "300003");
    }

    ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            updateRecommendVisibility();
        }
    };

    // 可见的前三个推荐视图标记为可见，其余标记为不可见
    private synchronized void updateRecommendVisibility() {
        if (recyclerView != null) {
            int min = 0;
            int childCount = layoutManager.getChildCount();
            int max = 2;
            for (int i = 0; i < childCount; i++) {
                View v = layoutManager.getChildAt(i);
                boolean visible = layoutManager.isViewPartiallyVisible(v, true, true);
                if (v instanceof ViewSearchRecommend) {
                    ViewSearchRecommend recommendView = (ViewSearchRecommend) v;
                    if (visible && min <= max) {
                        min++;
                        recommendView.startPlay();
                    } else {
                        recommendView.pausePlay();
                    }
                }
            }
        }
    }

    @Override
    protected ActivityDelegate createPresenter() {
        return null;
    }

    protected void initData() {

    }

    private void clearSearchHistory() {
        // An empty string reads back as no history, since loadSearchHistory checks isEmpty.
        PrefUtil.putString("my_search_key", "");
    }

    private void saveSearchKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword moves to the front without duplicates. For example, stored "a,b,c" with
            // keyword b becomes "b,a,c", and keyword d becomes "d,a,b,c". Empty keywords leave
            // history untouched.
            List<String> stringList = loadSearchHistory();
            stringList.remove(keyword);
            stringList.add(0, keyword);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < stringList.size(); i++) {
                builder.append(stringList.get(i));
                if (i < stringList.size() - 1) {
                    builder.append(",");
                }
            }
            PrefUtil.putString("my_search_key", builder.toString());
        }
    }

    private List<String> loadSearchHistory() {
        String splitStr = PrefUtil.getString("my_search_key");
        final List<String> strings = new ArrayList<>();
        if (!TextUtils.isEmpty(splitStr)) {
            String[] split = splitStr.split(",");
            // Only the first ten entries are read. A save can write eleven, but the next load
            // trims back to ten.
            strings.addAll(Arrays.asList(split).subList(0, Math.min(split.length, 10)));
        }
        return strings;
    }

    public void search(final String keyword, final String source) {
        // While a request is in flight, every call returns at once, including clears and word
        // clicks.
        if (searching) {
            return;
        }
        if (!TextUtils.isEmpty(keyword)) {
            Map<String, String> params = new HashMap<>();
            params.put("source", source);
            params.put("keyword", keyword);
            SearchTracker.track("search_keyword", "click", params);
        }
        // History is saved before the request, so keywords whose search fails are kept too.
        saveSearchKeyword(keyword);
        EditText editText = (EditText) this.findViewById(R.id.search_keyword);
        // Mirrors clicked or retried keywords into the input box and puts the cursor at the end.
        editText.setText(keyword);
        editText.setSelection(keyword.length());
        // Set before branching, so a late hot-data answer cannot cover the loading item or
        // results.
        showingResult = !TextUtils.isEmpty(keyword);
        if (TextUtils.isEmpty(keyword)) {
            searching = false;
            fetchHot();
        } else {
            searching = true;
            showLoading();
            RequestManager.search(this, keyword, new ApiCallback<ApiResponse<SearchResult>>() {
                @Override
                public void onSuccess(ApiResponse<SearchResult> apiResponse) {
                    searching = false;
                    showSearchResult(keyword, source, apiResponse.data);
                }

                @Override
                public void onFailure(GameApiException e) {
                    searching = false;
                    // A failure passes null, which showSearchResult renders as the no-result page
                    // with retry.
                    showSearchResult(keyword, source, null);
                }

                @Override
                public void onCancel() {
                    searching = false;
                }
            });
        }
    }

    public void fetchHot() {
        // Shows cached hot data and history at once. The request is made only without a cache, and
        // a failure leaves hotData null so the next call tries again.
        showHot();
        if (hotData == null) {
            RequestManager.fetchHot(this, new ApiCallback<ApiResponse<HotData>>() {
                @Override
                public void onSuccess(ApiResponse<HotData> hotDataResponse) {
                    hotData = hotDataResponse.data;
                    // showHot drops this redraw if a search started in the meantime.
                    showHot();
                }

                @Override
                public void onFailure(GameApiException e) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public void showHot() {
        if (!searching && !showingResult) {
            List displayItems = new ArrayList<>();
            // Each section appears only when its list is non-empty. The order is hot games, hot
            // words, then history.
            if (hotData != null && hotData.getHotGames() != null && hotData.getHotGames().size() > 0) {
                displayItems.add(new SectionTitleItem(new SectionTitleItem.SectionTitleData("300001", "热门游戏", "hotgame")));
                for (int i = 0; i < hotData.getHotGames().size(); i++) {
                    SearchItem item = hotData.getHotGames().get(i);
                    // Source and position are written onto the cached items, so every rebuild
                    // overwrites them.
                    item.setSource("300001");
                    item.setPosition(i);
                    displayItems.add(new HotGameItem(item));
                }
            }
            if (hotData != null && hotData.getHotWords() != null && hotData.getHotWords().size() > 0) {
                displayItems.add(new HotWordsItem(new HotWordsItem.HotWordsData("300001", "热门搜索", "hotword", hotData.getHotWords(), false, new HotWordsItem.HotWordsListener() {
                    @Override
                    public void onWordClick(String keyword) {
                        search(keyword, "300001");
                    }

                    @Override
                    public void onClear() {

                    }
                })));
            }
            List<String> myHistory = loadSearchHistory();
            if (myHistory.size() > 0) {
                displayItems.add(new HotWordsItem(new HotWordsItem.HotWordsData("300002", "搜索历史", "search_history", myHistory, true, new HotWordsItem.HotWordsListener() {
                    @Override
                    public void onWordClick(final String keyword) {
                        search(keyword, "300002");
                    }

                    @Override
                    public void onClear() {
                        // After clearing, fetchHot rebuilds the page without the history section.
                        // With hotData cached, no request is made.
                        clearSearchHistory();
                        fetchHot();
                    }
                })));
            }
            adapter.setItems(displayItems);
            adapter.notifyDataSetChanged();
        }
    }

    public void showLoading() {
        List displayItems = new ArrayList<>();
        // Replaces the whole list with one loading item.
        displayItems.add(new LoadingItem());
        adapter.setItems(displayItems);
        adapter.notifyDataSetChanged();
    }

    private void showSearchResult(String keyword, String source, SearchResult result) {
        List displayItems = new ArrayList<>();
        int resultNumber = 0;
        // Stays 10 when there is no item list. For example, 4 results under threshold 10 add
        // recommendations, and 12 do not.
        int lowThreshold = 10;
        // True only for a failed request. It lets the empty item tell failure apart from zero
        // matches.
        boolean noResult = result == null;
        boolean showRecommend = false;
        boolean showEveryoneSearch = false;
        if (result != null && result.getItems() != null) {
            resultNumber = result.getItems().size();
            lowThreshold = result.getLowThreshold();
        }
        if (resultNumber > 0) {
            if (resultNumber < lowThreshold) {
                showRecommend = true;
            }
            displayItems.add(new SectionTitleItem(new SectionTitleItem.SectionTitleData("300003", "共找到相关结果" + resultNumber + "个", "")));
            for (int i = 0; i < resultNumber; i++) {
                SearchItem item = result.getItems().get(i);
                item.setSource("300003");
                item.setKeyword(keyword);
                item.setPosition(i);
                displayItems.add(new SearchResultItem(result.getItems().get(i)));
            }
            displayItems.add(new SearchMoreItem());
        } else {
            // Zero matches or a failure always asks for recommendations.
            showRecommend = true;
            displayItems.add(new EmptySearchItem(new EmptySearchItem.EmptySearchData(noResult, new EmptySearchItem.EmptySearchListener() {
                @Override
                public void onRetry() {
                    EditText keywordInput = (EditText) findViewById(R.id.search_keyword);
                    // Retry searches whatever the input box holds now, not the original keyword.
                    String text = keywordInput.getText().toString();
                    search(text, "300003");
                }
            })));
            // The everyone-searches words appear only for a successful request with no matches.
            if (result != null && result.getEveryoneSearch() != null && result.getEveryoneSearch().size() > 0) {
                showEveryoneSearch = true;
                displayItems.add(new HotWordsItem(new HotWordsItem.HotWordsData("300004", "大家都在搜", "everyone_search", result.getEveryoneSearch(), false, new HotWordsItem.HotWordsListener() {
                    @Override
                    public void onWordClick(String keyword) {
                        search(keyword, "300004");
                    }

                    @Override
                    public void onClear() {

                    }
                })));
            }
        }
        // Recommendations come from hot data, so none appear if hot data was never loaded.
        if (showRecommend && hotData != null && hotData.getRecommends() != null && hotData.getRecommends().size() > 0) {
            displayItems.add(new RecommendDividerItem());
            displayItems.add(new SectionTitleItem(new SectionTitleItem.SectionTitleData("300005", "你可能喜欢", "you_may_love")));
            for (int i = 0; i < hotData.getRecommends().size(); i++) {
                SearchItem item = hotData.getRecommends().get(i);
                item.setSource("300005");
                item.setKeyword(keyword);
                item.setPosition(i);
                displayItems.add(new YouMayLoveItem(item));
            }
        }
        adapter.setItems(displayItems);
        adapter.notifyDataSetChanged();
        // Reports one exposure event with the outcome, including the threshold used and which
        // extra sections were shown.
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("keyword", keyword);
        params.put("result_number", String.valueOf(resultNumber));
        params.put("low_threshold", String.valueOf(lowThreshold));
        params.put("show_recommend", showRecommend ? "1" : "0");
        params.put("show_everyone_search", showEveryoneSearch ? "1" : "0");
        SearchTracker.track("search_result", "exposure", params);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // These three actions search the typed text. The method returns true for every action, so
        // all of them are consumed.
        switch (actionId) {
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE:
                search(v.getText().toString(), "300003");
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume records a page show and a PAGE_VIEW event. onPause records the matching hide
        // and leave events.
        PageResumeHelper.onResume(this);
        com.ss.android.common.applog.AppLog.onResume(this);
        PageTracker.onPageShow("/Game/SearchActivity", "");
        PageTracker.reportEvent("/Game/SearchActivity", "PAGE_VIEW", "", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.ss.android.common.applog.AppLog.onPause(this);
        PageTracker.onPageHide("/Game/SearchActivity", "");
        PageTracker.reportEvent("/Game/SearchActivity", "leave", "", null);
    }
}
