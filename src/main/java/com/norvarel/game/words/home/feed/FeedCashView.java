/*
 * Inflates a reward card layout and shows the title and subtitle of a FeedCoinModel.
 */
package com.norvarel.game.words.home.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.home.model.FeedCoinModel;

public class FeedCashView extends FrameLayout {
    private TextView rewardTitleView;
    private TextView rewardSubTitleView;

    public FeedCashView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FeedCashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedCashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.native_home_feed_cash, this);
        rewardTitleView = findViewById(R.id.native_home_cash_reward_title);
        rewardSubTitleView = findViewById(R.id.native_home_cash_reward_sub_title);
    }

    public void bind(FeedCoinModel model) {
        // Concatenation with a literal turns each field into text, so any field type, null
        // included, can be passed to setText; the model itself must not be null.
        rewardTitleView.setText("" + model.title);
        rewardSubTitleView.setText("" + model.subTitle);
    }
}
