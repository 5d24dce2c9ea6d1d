/*
 * Hosts the home screen's tab pager. onCreateView binds the views, builds the pages and then
 * attaches listeners; the later steps rely on fields the earlier ones set. When the config's
 * attentionEnabled flag is on, the attention and recommended pages and the top bar are shown;
 * otherwise only the recommended page is shown and the bar is hidden. selectedPosition, kept up to
 * date by the page-change listener, decides which child page receives the visibility changes
 * forwarded by the visibility callback. EventBus registration lasts from onCreate to onDestroy, so
 * an AttentionDotEvent can show the dot on the first tab.
 */
package com.norvarel.game.words.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.game.common.utils.PrefUtil;
import com.norvarel.game.common.utils.StatusBarHelper;
import com.norvarel.game.words.R;
import com.norvarel.game.words.AppContext;
import com.norvarel.game.words.main.attention.AttentionFragment;
import com.norvarel.game.words.main.live_video.LiveViewFragment;
import com.norvarel.game.words.main.live_video.downloader.DownloaderActivity;
import com.norvarel.game.words.main.live_video.listener.VisibilityCallback;
import com.norvarel.game.words.ui.BaseFragment;
import com.norvarel.game.words.util.ClickUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */

public class HomeFragmet extends BaseFragment {

    private SmartTabLayout tabLayout;
    private TextView downloadButton;
    private RelativeLayout topBar;
    private HomeViewPager viewPager;

    /**
     * Null until onCreateView runs setupPager; the visibility callback checks it, so it does
     * nothing before the pager is built.
     */
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Index of the page currently shown; the visibility callback reads it to decide which child
     * page to notify, so it must match the pager's current item.
     */
    private int selectedPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard prevents registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Forwards this fragment's visibility to the selected child page; only the two page
        // classes are handled, and any other page is ignored.
        visibilityTracker.addCallback(new VisibilityCallback() {

            @Override
            public void onVisibilityChanged(boolean isVisible) {

                if (pagerAdapter != null) {
                    Fragment fragment = pagerAdapter.getPage(selectedPosition);
                    if (fragment instanceof LiveViewFragment) {
                        ((LiveViewFragment)fragment).onFragmentVisible(isVisible);
                    }
                    else if (fragment instanceof AttentionFragment) {
                        ((AttentionFragment) fragment).onPageVisibilityChanged(isVisible);
                    }
                }

                // The status bar is reapplied each time the fragment becomes visible; nothing is
                // done when it is hidden.
                if (isVisible) {
                    StatusBarHelper.setStatusBarColor(getActivity(), 0, null);
                    StatusBarHelper.applyStatusBar(getActivity());
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // setupPager and setupListeners both use the views that bindViews assigns, so this order
        // must be kept.
        bindViews(rootView);
        setupPager();
        setupListeners();
        return rootView;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onVisibleSeconds(int seconds) {
    }

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Runs on the main thread because it changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionDotEvent event) {

        if (AppContext.getInstance().getConfig().settings.attentionEnabled) {
            // Tab 0 is the attention tab only when the flag is on, matching the page order built
            // in setupPager.
            View tabView = tabLayout.getTabAt(0);
            if (tabView != null) {
                ImageView dot = (ImageView) tabView.findViewById(R.id.vhft_text_dot);
                dot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setupPager() {
        FragmentPagerItems.Creator pages = FragmentPagerItems.with(getContext());

        // With the flag on, the pages are [attention, recommended], so recommended is at index 1;
        // with it off, the only page is at index 0.
        if (AppContext.getInstance().getConfig().settings.attentionEnabled) {
            topBar.setVisibility(View.VISIBLE);
            pages.add("关注", AttentionFragment.class)
                    .add("推荐", LiveViewFragment.class);
        } else {
            topBar.setVisibility(View.GONE);
            pages.add("推荐", LiveViewFragment.class);
        }

        // Using the child fragment manager makes the pages belong to this fragment and follow its
        // lifecycle.
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages.create());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // Opens on the recommended page: a count of 2 gives position 1, and a count of 1 keeps 0.
        // The page listener is not attached yet, so selectedPosition is set here by hand to match.
        selectedPosition = 0;
        if (pagerAdapter.getCount() > 1) {
            selectedPosition = 1;
            viewPager.setCurrentItem(1);
        }
    }

    private void setupListeners() {

        // tab 切换监听
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps selectedPosition in step with the pager so the visibility callback
                // notifies the right page.
                selectedPosition = position;

                // 关注和推荐
                if (AppContext.getInstance().getConfig().settings.attentionEnabled && position == 0) {
                    View tabView = tabLayout.getTabAt(0);
                    if (tabView != null) {
                        ImageView dot = (ImageView) tabView.findViewById(R.id.vhft_text_dot);
                        dot.setVisibility(View.GONE);
                        PrefUtil.putBoolean("attention_tab_dot", false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 下载管理点击
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored, so the downloader screen is not opened twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent i = new Intent(getContext(), DownloaderActivity.class);
                getContext().startActivity(i);
                EventBus.getDefault().post(new OpenDownloaderEvent());
            }
        });
    }

    private void bindViews(View root) {
        tabLayout = (SmartTabLayout) root.findViewById(R.id.fragment_home_smarttab);
        downloadButton = (TextView) root.findViewById(R.id.fragment_home_down_manager);
        viewPager = (HomeViewPager) root.findViewById(R.id.fragment_home_viewPager);
        topBar = (RelativeLayout) root.findViewById(R.id.fragment_home_rl);

        // This tab layout supplies the title view and the vhft_text_dot image that the dot
        // handlers show and hide.
        tabLayout.setCustomTabView(R.layout.view_home_fragment_text, R.id.vhft_text_title);
    }
}
