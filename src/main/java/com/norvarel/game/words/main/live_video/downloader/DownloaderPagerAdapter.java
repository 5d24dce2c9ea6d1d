/*
 * Pager adapter serving fragments and titles by position from the list and array it was given,
 * without copying them. getCount follows the fragment list's size, so titles needs at least that
 * many entries or getPageTitle fails.
 */
package com.norvarel.game.words.main.live_video.downloader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class DownloaderPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private ArrayList<Fragment> fragments;

    public DownloaderPagerAdapter(String[] titles, ArrayList<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position) : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null ? titles[position] : "";
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return fragments != null ? fragments.size() : 0;
    }
}
