/*
 * Shows a four-slot grid of recently played games and moves a tapped game to the front. The list
 * handed to setRecentlyLikeDatas is cut or padded to exactly four entries, with blank
 * GameItemModel objects filling empty slots, then copied into displayList, which the adapter
 * renders. Taps from the adapter open the game or a button link and report the click, and when a
 * game is opened recordRecentPlay rebuilds the order.
 */
package com.norvarel.game.words.home.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.home.adapter.RecentlyLikeAdapter;
import com.norvarel.game.words.home.feed.FeedNavigator;
import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.game.words.report.ReportHelper;
import com.norvarel.game.words.report.ReportUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentlyLikeView extends RelativeLayout {

    private Context context;
    private RecyclerView recyclerView;
    private List<GameItemModel> recentList;
    private List<GameItemModel> displayList;
    private TextView moreText;
    private RecentlyLikeAdapter adapter;

    public RecentlyLikeView(Context context) {
        super(context);
        this.context = context;
        initView();
        setupAdapter();
    }

    public RecentlyLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        setupAdapter();
    }

    public RecentlyLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        setupAdapter();
    }


    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_recently_like, this);
        recyclerView = findViewById(R.id.vrl_rv);
        moreText = findViewById(R.id.vrl_text_more);
        moreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportHelper.openUrl(getContext(), "https://gamecenter-frontend.example/gamecenter/platform/prod/more-recently/index.html");
            }
        });
    }

    private void setupAdapter() {
        // Starts with four blank entries so the grid shows four empty slots before any data
        // arrives.
        displayList = new ArrayList<>();
        recentList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            GameItemModel model = new GameItemModel();
            displayList.add(model);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentlyLikeAdapter(context, displayList);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemActionListener(new RecentlyLikeAdapter.OnItemActionListener() {
            @Override
            public void onActionClick(GameItemModel model, int position) {
                // buttonType 1 opens the entry's buttonUrl instead of the game, and that path
                // leaves the recent order unchanged.
                if (model.buttonType == 1) {
                    ReportHelper.openUrl(getContext(),model.buttonUrl);
                } else {
                    FeedNavigator.openGame(getContext(), "300007", model);
                    recordRecentPlay(model);
                }
                ReportUtil.reportClick("300007", "recently", "最近在玩", "" + position, model.appId);
            }

            @Override
            public void onItemClick(GameItemModel model, int position) {
                FeedNavigator.openGame(getContext(), "300007", model);
                recordRecentPlay(model);
                ReportUtil.reportClick("300007", "recently", "最近在玩", "" + position, model.appId);
            }
        });
    }

    /**
     * 记录 recently 数据
     */
    private void recordRecentPlay(GameItemModel model) {
        // Works on a separate copy of displayList, because setRecentlyLikeDatas clears displayList
        // before reading its argument. Example: with slots A, B, C, D, a tap on C gives A, B, D
        // and then C, A, B, D; a tap on a new game E gives E, A, B, C, D, trimmed to E, A, B, C.
        if (recentList != null) {
            recentList.clear();
        } else {
            recentList = new ArrayList<>();
        }
        recentList.addAll(displayList);
        for (int i = 0; i < recentList.size(); i++) {
            // Only the first entry with the same appId is removed; blank slots have a null appId
            // and never match.
            if (model.appId.equals(recentList.get(i).appId)) {
                recentList.remove(i);
                break;
            }
        }
        recentList.add(0, model);
        setRecentlyLikeDatas(recentList);
    }

    /**
     * Changes the caller's list in place, trimming or padding it, before copying it into
     * displayList.
     */
    public void setRecentlyLikeDatas(List<GameItemModel> recentlyLikes) {
        displayList.clear();

        int len = recentlyLikes.size();
        if (len >= 4) {
            // The more link appears only when the fourth slot holds a real game, meaning one with
            // a non-empty appId.
            if (TextUtils.isEmpty(recentlyLikes.get(3).getAppId())) {
                moreText.setVisibility(GONE);
            } else {
                moreText.setVisibility(VISIBLE);
            }
        } else {
            moreText.setVisibility(GONE);
        }

        if (len >= 5) {
            // Example: with len 6 the loop removes the last entry twice, leaving the first four.
            for (int i = 0; i < len - 4; i++) {
                recentlyLikes.remove(recentlyLikes.size() - 1);
            }
        }

        if (len < 4) {
            // Example: with len 1 three blank entries are added, so the grid always has four
            // items.
            for (int i = 0; i < 4 - len; i++) {
                recentlyLikes.add(new GameItemModel());
            }
        }

        displayList.addAll(recentlyLikes);
        adapter.notifyDataSetChanged();
    }
}
