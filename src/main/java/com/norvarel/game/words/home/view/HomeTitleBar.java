/*
 * Builds the home title bar with a search box and a timed-award button. The search box cycles
 * through hot words fetched by loadHotWords, using a runnable that reposts itself on the view, and
 * a tap opens the search screen with the word shown at that moment. updateCountdown and
 * onAwardReady serve as the AwardPopup's listener: the first counts down to an end time in seconds
 * through a one-second ticker, and the second shows a ready label with an endless wobble
 * animation.
 */
package com.norvarel.game.words.home.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.router.Router;
import com.norvarel.game.words.R;
import com.norvarel.game.words.home.award.AwardLogger;
import com.norvarel.game.words.home.award.AwardPopup;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.RequestManager;
import com.norvarel.game.words.request.model.HotData;

import java.util.List;
import java.util.Locale;

public class HomeTitleBar extends ConstraintLayout implements View.OnClickListener, AwardPopup.OnAwardListener {

    private View awardClickArea;
    private View searchBar;
    private TextSwitcher searchHintSwitcher;//轮播搜索热词
    private ImageSwitcher searchIconSwitcher;//轮播搜索图标

    //奖励
    private AwardPopup awardPopup;
    /**
     * End of the award wait in epoch seconds, kept so countdownTicker can recompute the remaining
     * time on each tick.
     */
    private long awardEndTime;
    private TextView awardText;
    private ImageView awardIcon;
    private ObjectAnimator rotateAnimator;


    /**
     * Only the constructors that take an AttributeSet set the bar up; this one throws, so the bar
     * can come from an XML layout but cannot be built directly in code.
     */
    public HomeTitleBar(Context context) {
        super(context);
        throw new RuntimeException("no support");
    }

    public HomeTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_home_titlebar, this);
        setBackgroundColor(Color.WHITE);
        awardText = findViewById(R.id.view_award_bg);
        awardClickArea = findViewById(R.id.view_award_click);
        searchBar = findViewById(R.id.view_search_bg);
        searchHintSwitcher = findViewById(R.id.text_search_hint);
        searchIconSwitcher = findViewById(R.id.img_search_icon);
        awardIcon = findViewById(R.id.img_award_icon);
        awardClickArea.setOnClickListener(this);
        searchBar.setOnClickListener(this);

        awardPopup = AwardPopup.create(getContext(), this);
        awardPopup.load();

        //文本轮播
        searchHintSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The switcher calls this once for each of its two children, so both share the
                // 15sp grey text style.
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setTextColor(Color.parseColor("#A4ABA9"));
                return textView;
            }
        });
        //搜索图标切换
        searchIconSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.mipmap.icon_home_search);
                return imageView;
            }
        });

        // 设置动画
        searchHintSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_home_search_in));
        searchIconSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_home_search_in));
        searchHintSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_home_search_out));
        searchIconSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_home_search_out));
        // The whole bar listens too, but onClick only acts on the award and search ids, so a tap
        // anywhere else does nothing.
        setOnClickListener(this);
    }

    public void setSearchHotText(String hotText) {
        if (hotText == null)
            hotText = "";
        searchHintSwitcher.setText(hotText);
        // Setting the same icon again on each word change makes the icon switcher animate in step
        // with the text.
        searchIconSwitcher.setImageResource(R.mipmap.icon_home_search);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_award_click) {
            AwardLogger.logClick();
            // With no popup, a tap only starts a new one loading and returns without showing
            // anything.
            if (awardPopup == null) {
                awardPopup = AwardPopup.create(getContext(), this);
                awardPopup.load();
                return;
            }

            if (awardPopup.canShow()) {
                try {
                    awardPopup.show(this);
                } catch (Exception e) {
                    if (awardPopup != null)
                        awardPopup.cancel();
                    awardPopup = AwardPopup.create(getContext(), this);
                    awardPopup.load();
                }
            } else {
                awardPopup.cancel();
            }
        } else if (v.getId() == R.id.view_search_bg) {
            Bundle bundle = new Bundle();
            // Sends the word currently shown, or an empty keyword when no hot words are loaded.
            bundle.putString("keyword", hotWords == null || hotWords.isEmpty() ? "" : hotWords.get(hotWordIndex));
            Router.build("/Game/SearchActivity").with(bundle).go(getContext());
        }
    }


    //热搜
    private List<String> hotWords;//热搜列表
    private int hotWordIndex;

    public void loadHotWords() {
        RequestManager.fetchHot(App.get(), new ApiCallback<ApiResponse<HotData>>() {
            @Override
            public void onSuccess(ApiResponse<HotData> response) {
                HotData model;
                if (response != null && (model = response.data) != null) {
                    hotWords = model.getHotWords();
                    // An empty list is stored as null, so the rotator skips it and a search tap
                    // sends an empty keyword.
                    if (hotWords == null || hotWords.isEmpty()) {
                        hotWords = null;
                        return;
                    }
                    removeCallbacks(hotWordRotator); // one rotation loop, however often the words load
                    post(hotWordRotator);
                }
            }

            @Override
            public void onFailure(GameApiException exception) {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private Runnable hotWordRotator = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before the null check, so the loop keeps running every 3 seconds even
            // while hotWords is null. Posted on this view, so it waits while the view is off the
            // window (and goes with it) and goes on when the view is back.
            postDelayed(hotWordRotator, 3000);
            if (hotWords == null) return;
            // Only the first five words take part in the cycle. Example: with 8 words count is 5
            // and the index runs 1, 2, 3, 4, 0, 1 and so on; because it is advanced before
            // reading, the first word shown is the second one.
            int maxCount = 5;
            int count = Math.min(hotWords.size(), maxCount);
            hotWordIndex = (hotWordIndex + 1) % count;
            setSearchHotText(hotWords.get(hotWordIndex));
        }
    };

    private Runnable countdownTicker = new Runnable() {
        @Override
        public void run() {
            if (awardText != null) {
                if (countdownTicker != null) {
                    // Clearing pending ticks before rescheduling keeps repeated runs from stacking
                    // up extra callbacks.
                    awardText.removeCallbacks(countdownTicker);
                }
                updateCountdown(awardEndTime);
                // The next tick is posted after the update, so the ticker keeps running once a
                // second whether or not the award is ready.
                awardText.postDelayed(countdownTicker, 1000L);
            }
        }
    };

    @Override
    public void onAwardReady() {
        if (awardText != null) {
            if (countdownTicker != null) {
                awardText.removeCallbacks(countdownTicker);
            }

            awardText.setText(R.string.str_home_time_award);

            // Called on every tick once the time is up, so the check keeps the wobble from
            // restarting; a new animator is built only when none is running.
            if (rotateAnimator == null || !rotateAnimator.isRunning()) {
                // The keyframes swing the icon between -25 and 10 degrees and back to 0 over 2
                // seconds, repeating without end.
                rotateAnimator = ObjectAnimator.ofFloat(awardIcon, "rotation", new float[]{0f, -25f, 0f, 10f, -10f, 10f, 0f, 0f}).setDuration(2000L);
                rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.setInterpolator(new BounceInterpolator());
                rotateAnimator.start();
            }
        }
    }

    @Override
    public void updateCountdown(long awardEndTime) {
        this.awardEndTime = awardEndTime;
        // awardEndTime is in seconds, so the current time is divided down from milliseconds before
        // subtracting.
        long distTime = awardEndTime - System.currentTimeMillis() / 1000;
        if (distTime <= 0) {
            onAwardReady();
        } else {
            // While counting down, any wobble still running from an earlier ready state is stopped
            // and dropped.
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
            // Example: distTime 3725 gives hour 1, min (3725 - 3600) / 60 = 2 and second 3725 % 60
            // = 5, shown as 01:02:05; hours past 99 print more than two digits.
            long hour = (distTime / 3600);
            long min = (distTime - hour * 3600) / 60;
            long second = distTime % 60;
            awardText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, second));
            awardText.postDelayed(countdownTicker, 1000L);
        }
    }

}
