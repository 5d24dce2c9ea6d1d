/*
 * Renders one category tab whose title style follows its selection state, and decides whether to
 * show a red dot or a text flag beside it. A selected tab hides both markers and clears redTitle.
 * It also stores the current time under a per-category preference key and saves the latest feed
 * game ids. An unselected tab shows a marker only when seven days have passed since that stored
 * time. The tab whose name matches the literal in shouldShowRedPoint subscribes to EventBus
 * instead and shows a marker when a posted feed's game ids differ from the saved set.
 */
package com.norvarel.game.words.home.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.game.common.utils.PrefUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.home.model.CategoryItemModel;
import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.game.words.home.model.HomeFeedsModel;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryTabView extends FrameLayout {
    private TextView titleView;
    private ImageView redPointView;
    private TextView newFlagView;

    /**
     * This is the last bound model; dispatchSetSelected re-binds it and updateRedPoint reads its
     * redTitle.
     */
    private CategoryItemModel item;
    private View flagBgView;
    /**
     * 最近一次信息流中的游戏id，选中时保存
     */
    private Set<String> lastRedPointGameIds = null;

    public CategoryTabView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CategoryTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CategoryTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.native_home_catetory_tab, this);
        titleView = findViewById(R.id.native_home_category_tab_title);
        redPointView = findViewById(R.id.native_home_category_tab_red_point);
        newFlagView = findViewById(R.id.native_home_category_tab_new_flag);
        flagBgView = findViewById(R.id.native_home_category_tab_flag_bg);
    }

    /**
     * Styling branches on isSelected(), so calling this again after a selection change restyles
     * the tab.
     */
    public void bind(CategoryItemModel item) {
        this.item = item;
        if (titleView != null) {
            titleView.setText(item.name);

            if (isSelected()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources().getDimension(R.dimen.native_home_tab_select));
                titleView.setTextColor(0xFF303030);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                redPointView.setVisibility(GONE);
                newFlagView.setVisibility(GONE);
                flagBgView.setVisibility(View.GONE);
                // Clearing redTitle means a later updateRedPoint call shows nothing for this tab.
                item.redTitle = null;
                // The saved ids become the baseline that onGetFeedsModel compares later feeds
                // against; the field is null until a feed has arrived.
                if (lastRedPointGameIds != null) {
                    PrefUtil.put("_Last_show_redpoint_New_Games_", lastRedPointGameIds);
                }
                recordRedPointShown(item.categoryId, item.name);
            } else {
                titleView.setTextColor(0xFFB7BDBB);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.native_home_tab_default));

                // A redTitle equal (ignoring case) to the literal below shows only the dot. Any
                // other non-empty redTitle shows as flag text on its background. A null redTitle,
                // or a false shouldShowRedPoint, hides all three views.
                boolean shouldShowRedPoint = shouldShowRedPoint(item.categoryId, item.name);
                if ("".equalsIgnoreCase(item.redTitle) && shouldShowRedPoint) { // 仅展示红点
                    redPointView.setVisibility(VISIBLE);
                    newFlagView.setVisibility(INVISIBLE);
                    flagBgView.setVisibility(View.INVISIBLE);
                } else if (!TextUtils.isEmpty(item.redTitle) && shouldShowRedPoint) { // 展示标题和背景
                    newFlagView.setText(item.redTitle);
                    newFlagView.setVisibility(VISIBLE);
                    flagBgView.setVisibility(VISIBLE);
                    redPointView.setVisibility(INVISIBLE);
                } else { // 隐藏所有的view
                    newFlagView.setVisibility(INVISIBLE);
                    flagBgView.setVisibility(View.INVISIBLE);
                    redPointView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Picks the marker from redTitle alone, without the selection or seven-day checks that bind
     * makes. When redTitle is null the views keep their current visibility.
     */
    private void updateRedPoint() {
        if (item != null) {
            if ("".equalsIgnoreCase(item.redTitle)) {
                redPointView.setVisibility(VISIBLE);
                newFlagView.setVisibility(INVISIBLE);
                flagBgView.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(item.redTitle)) {
                newFlagView.setText(item.redTitle);
                newFlagView.setVisibility(VISIBLE);
                flagBgView.setVisibility(View.VISIBLE);
                redPointView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 获取到信息流游戏数据后调用，游戏列表有变化时展示红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetFeedsModel(HomeFeedsModel model) {
        // This is read before lastRedPointGameIds is replaced, so it still holds the set saved at
        // the last selection.
        Set<String> lastShowNewGames = PrefUtil.get("_Last_show_redpoint_New_Games_", new HashSet());
        if (null != model && null != model.gameList) {
            Set<String> currentGameIds = new HashSet<>();
            for (GameItemModel gameItemModel : model.gameList) {
                currentGameIds.add(gameItemModel.appId);
            }
            lastRedPointGameIds = currentGameIds;

            if (null == lastShowNewGames) {
                updateRedPoint();
            } else {
                // With equal sizes, a change means a current id is missing from the stored set:
                // stored {a, b} against feed [a, c] triggers on c. Any difference in size counts
                // as a change.
                if (lastShowNewGames.size() == model.gameList.length) {
                    for (GameItemModel gameItemModel : model.gameList) {
                        if (!lastShowNewGames.contains(gameItemModel.appId)) {
                            updateRedPoint();
                            break;
                        }
                    }
                } else {
                    updateRedPoint();
                }
            }
        }
    }

    private boolean shouldShowRedPoint(String categoryId, String name) {
        if ("".equals(name)) { // 此分类等待信息流数据再判断
            // The isRegistered check keeps repeated binds from registering twice;
            // onDetachedFromWindow undoes the registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return false;
        }

        String prefsKey = "_Last_show_redpoint_" + categoryId;
        long lastShownTimestamp = PrefUtil.get(prefsKey, 0L);
        // 距上次展示满7天
        return System.currentTimeMillis() - lastShownTimestamp >= 604800000;
    }

    private void recordRedPointShown(String categoryId, String name) {
        String prefsKey = "_Last_show_redpoint_" + categoryId;
        PrefUtil.put(prefsKey, System.currentTimeMillis());
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        Log.d("CategoryTabView", "dispatchSetSelected selected " + selected);
        bind(item);
    }
}
