/*
 * Hosts three DownloaderFragment tabs in a ViewPager, giving the fragment at index i the typeKey i
 * + 1. It keeps a package added/removed receiver registered from onCreate to onDestroy. It reports
 * viewing time to LiveVideoStats, with id 0 for the page and currentTab + 1 for the tab. onResume
 * opens both intervals, onPageSelected closes the old tab's interval and opens the new one, and
 * onPause closes both, using activeStartTime and tabStartTime as start timestamps where 0 means no
 * interval is open.
 */
package com.norvarel.game.words.main.live_video.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.norvarel.framework.annotation.Route;
import com.norvarel.game.common.widget.GcuToolbarView;
import com.norvarel.game.words.R;
import com.norvarel.game.words.base.ActivityDelegate;
import com.norvarel.game.words.main.live_video.LiveVideoStats;
import com.norvarel.game.words.ui.BaseActivity;

import java.util.ArrayList;

@Route("/Game/DownloaderActivity")
public class DownloaderActivity extends BaseActivity {
    private GcuToolbarView toolbar;
    private TabLayout tabLayout;
    /**
     * Shared by reference with DownloaderPagerAdapter and read by position in onPageSelected;
     * index i is the tab whose fragment has typeKey i + 1.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles = new String[]{"正在下载", "下载完成", "免下载"};
    private ViewPager viewPager;
    private DownloaderPagerAdapter pagerAdapter;
    private InstalledReceiver installedReceiver;

    /**
     * Start times in milliseconds; 0 marks an interval as closed, which onPause and onPageSelected
     * test before reporting a duration.
     */
    private long activeStartTime = 0;
    private long tabStartTime = 0;
    /**
     * Zero-based pager index; reports add 1 so the tab ids 1 to 3 stay apart from the page id 0.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader);
        initToolbar();
        initTabs();
        registerInstalledReceiver();
    }

    protected void initData() {

    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // installedReceiver is set only at the end of onCreate, so this skips unregistering if
        // that point was never reached.
        if (installedReceiver != null) {
            unregisterReceiver(installedReceiver);
        }
    }

    private void registerInstalledReceiver() {
        installedReceiver = new InstalledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme matches
        // only intents without data, so this line is what lets the receiver get them.
        filter.addDataScheme("package");
        registerReceiver(installedReceiver, filter);
    }

    @Override
    protected ActivityDelegate createPresenter() {
        return null;
    }

    private void initToolbar() {
        toolbar = (GcuToolbarView) findViewById(R.id.view_title_bar);

        toolbar.setTitle("下载管理");
        toolbar.setOnClickListener(new GcuToolbarView.OnToolbarClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeStartTime = System.currentTimeMillis();
        tabStartTime = System.currentTimeMillis();
        LiveVideoStats.report(0, 0, 0);
        // Opens the interval for whichever tab was showing; after returning to the third tab,
        // currentTab is 2 and the id sent is 3.
        LiveVideoStats.report(currentTab + 1, 0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the page and tab intervals with action 1 and the elapsed milliseconds. Each is
        // reset to 0 so that a second pause, or a tab change, before the next resume does not
        // report the interval again.
        if (activeStartTime != 0) {
            LiveVideoStats.report(0, 1, (System.currentTimeMillis() - activeStartTime));
            activeStartTime = 0;
        }

        if (tabStartTime != 0) {
            LiveVideoStats.report(currentTab + 1, 1, (System.currentTimeMillis() - tabStartTime));
            tabStartTime = 0;
        }
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.view_tablayout);
        viewPager = (ViewPager) findViewById(R.id.view_viewpager);
        DownloaderFragment fragment;
        Bundle bundle;
        for (int i = 0; i < tabTitles.length; i++) {
            fragment = new DownloaderFragment();
            bundle = new Bundle();
            // The fragment reads this in initViews to choose which list it requests, so tab i
            // shows type i + 1.
            bundle.putInt("typeKey", i + 1);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            tabLayout.addTab(tabLayout.newTab());
        }
        tabLayout.setupWithViewPager(viewPager);
        // The adapter keeps the same fragments list, so the pager and onPageSelected see the same
        // fragment at each position.
        pagerAdapter = new DownloaderPagerAdapter(tabTitles, fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (fragments != null) {
                    if (fragments.get(position) instanceof DownloaderFragment) {
                        DownloaderFragment fragment = (DownloaderFragment) fragments.get(position);
                        fragment.refreshFragment(fragment);
                    }
                    // When position equals currentTab only the refresh above runs. Example: on tab
                    // 0 opened at T0, selecting tab 1 at T1 reports id 1 with T1 - T0, stores T1,
                    // sets currentTab to 1 and reports id 2 with action 0.
                    if (position != currentTab) {
                        long current = System.currentTimeMillis();
                        // tabStartTime is 0 after onPause, and then no duration is sent for the
                        // tab being left.
                        if (tabStartTime != 0) {
                            long duration = current - tabStartTime;
                            LiveVideoStats.report(currentTab + 1, 1, duration);
                        }
                        tabStartTime = current;
                        currentTab = position;
                        LiveVideoStats.report(currentTab + 1, 0, 0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
