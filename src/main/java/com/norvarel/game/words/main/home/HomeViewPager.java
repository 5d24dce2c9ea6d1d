/*
 * A pager whose setCurrentItem(int) always switches pages without the scroll animation, so the
 * opening jump to the recommended tab is instant.
 */
package com.norvarel.game.words.main.home;

import android.content.Context;
import android.util.AttributeSet;

import com.norvarel.qukan.ui.photoview.HackyViewPager;

public class HomeViewPager extends HackyViewPager {

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeViewPager(Context context) {
        super(context);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

}
