/*
 * Lays out a fixed grid of eight award items in two rows of four inside a ConstraintLayout, plus
 * two thin divider lines. Construction builds a ConstraintSet that holds a horizontal guideline at
 * half height and the two dividers. refresh then adds constraints for each item not yet laid out,
 * applies the set once and discards it. An AwardAdapter must be set before refresh, and bindItem
 * pushes one adapter model into its item.
 */
package com.norvarel.game.words.home.award;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.View;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.home.model.award.AwardModel;
import com.norvarel.platform.log.Logger;

/**
 * 奖励列表View：两行，每行4项
 */
public class AwardListView extends ConstraintLayout {

    /**
     * Pending constraints. The field is set from construction, or from the start of a refresh that
     * lays out new items, until the applyTo in refresh resets it to null.
     */
    private ConstraintSet constraintSet;
    private AwardAdapter adapter;
    private Guideline guideline;

    public AwardListView(Context context) {
        super(context);
        // Only the attribute-based constructors are usable; this one throws right after the super
        // call.
        throw new RuntimeException("no support!");
    }

    public AwardListView(Context context, AttributeSet attrs) {
        this(context, attrs,  0);
    }

    public AwardListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initGuideline must run first because it creates constraintSet, which initDividers writes
        // into.
        initGuideline(context);
        initDividers(context);
    }

    /**
     * 初始化分割线
     * @param context
     */
    private void initDividers(Context context) {
        int color = Color.parseColor("");
        View topLine = new View(context);
        View bottomLine = new View(context);

        topLine.setId(View.generateViewId());
        topLine.setBackgroundColor(color);
        bottomLine.setId(View.generateViewId());
        bottomLine.setBackgroundColor(color);

        this.addView(topLine);
        this.addView(bottomLine);

        // Width 0 with left and right tied to the parent makes the line span the parent's width
        // minus its 47dp side margins.
        constraintSet.constrainWidth(topLine.getId(), 0);
        constraintSet.constrainHeight(topLine.getId(), ScreenUtil.dpToPx(1));
        constraintSet.connect(topLine.getId(), ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(topLine.getId(), ConstraintSet.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(topLine.getId(), ConstraintSet.RIGHT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.setMargin(topLine.getId(), ConstraintSet.TOP, ScreenUtil.dpToPx(34));
        constraintSet.setMargin(topLine.getId(), ConstraintSet.RIGHT, ScreenUtil.dpToPx(47));
        constraintSet.setMargin(topLine.getId(), ConstraintSet.LEFT, ScreenUtil.dpToPx(47));

        constraintSet.constrainWidth(bottomLine.getId(), 0);
        constraintSet.constrainHeight(bottomLine.getId(), ScreenUtil.dpToPx(1));
        constraintSet.connect(bottomLine.getId(), ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(bottomLine.getId(), ConstraintSet.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(bottomLine.getId(), ConstraintSet.RIGHT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT);
        // The bottom line sits 40dp above the parent bottom. Its right margin (130dp) is wider
        // than its left (47dp), so it is shorter than the top line and ends further from the right
        // edge.
        constraintSet.setMargin(bottomLine.getId(), ConstraintSet.BOTTOM, ScreenUtil.dpToPx(40));
        constraintSet.setMargin(bottomLine.getId(), ConstraintSet.LEFT, ScreenUtil.dpToPx(47));
        constraintSet.setMargin(bottomLine.getId(), ConstraintSet.RIGHT, ScreenUtil.dpToPx(130));
    }

    /**
     * 横向引导线，用于将列表分为2行
     */
    private void initGuideline(Context context) {
        guideline = new Guideline(context);
        guideline.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(guideline, params);

        createConstraintSet();
        constraintSet.create(guideline.getId(), ConstraintSet.HORIZONTAL_GUIDELINE);
        // At 0.5 the guideline splits the height in two; layoutItem puts items 0–3 above it and
        // items 4–7 below.
        constraintSet.setGuidelinePercent(guideline.getId(), 0.5f);
    }

    private void createConstraintSet() {
        constraintSet = new ConstraintSet();
        // clone(this) snapshots the constraints of the children present now, so views added later
        // need their own constraints written into the set.
        constraintSet.clone(this);
    }

    public void setAdapter(AwardAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Without an adapter this only logs and returns. Each item is laid out at most once, tracked
     * by its laid-out flag, while finishItem runs for all eight on every call.
     */
    public void refresh() {
        if (adapter == null) {
            Logger.error(new IllegalStateException("adapter is null!"));
            return;
        }

        // 先取出全部条目，布局时需要引用相邻条目
        for (int i = 0; i < 8; i++) {
            adapter.getItem(i, this);
        }

        for (int i = 0; i < 8; i++) {
            AwardItem item = adapter.getItem(i, this);
            if (!item.isLaidOut()) {
                // The set is null after any earlier refresh has applied it, so a fresh clone is
                // taken only when there is something new to lay out.
                if (constraintSet == null) createConstraintSet();
                item.layoutTo(constraintSet);
                layoutItem(i, item.getView());

                item.setLaidOut(true);
            }
            adapter.finishItem(i, this);
        }

        // Applying here means the first refresh also applies the guideline and divider constraints
        // made in the constructor, even if no item needs layout.
        if (constraintSet != null) {
            constraintSet.applyTo(this);
            constraintSet = null;
        }
    }

    private void layoutItem(int index, View itemView) {
        ConstraintSet set = this.constraintSet;
        // Width 0 with horizontal weight 1 gives each of the four items in a row an equal share of
        // the width; height is fixed at 75dp.
        set.constrainWidth(itemView.getId(), 0);
        set.constrainHeight(itemView.getId(), ScreenUtil.dpToPx(75));

        set.setHorizontalWeight(itemView.getId(), 1f);
        if (index < 4) {
            set.connect(itemView.getId(), ConstraintSet.BOTTOM, guideline.getId(), ConstraintSet.TOP);
        } else {
            set.connect(itemView.getId(), ConstraintSet.TOP, guideline.getId(), ConstraintSet.BOTTOM);
        }

        // Row ends chain to the parent (id 0). For index 4, prev is the parent and next is item 5;
        // for index 7, prev is item 6 and next is the parent. Neighbours that are not laid out yet
        // are read here, which is why refresh fetches all eight items first.
        int horiPrev = index % 4 == 0  ? 0 : adapter.getItem(index - 1, this).getView().getId();
        int horiNext = index % 4  == 3 ? 0 : adapter.getItem(index + 1, this).getView().getId();

        set.addToHorizontalChain(itemView.getId(), horiPrev, horiNext);
    }

    public void bindItem(int index) {
        // Needs the adapter to be set; it reads the model for this index and binds it to the
        // matching item.
        AwardModel model = adapter.getModel(index);
        adapter.getItem(index, this).bind(model);
    }
}
