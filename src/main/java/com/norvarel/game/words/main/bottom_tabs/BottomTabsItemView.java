/*
 * Draws one bottom tab by hand: an icon, an optional title under it, and a text badge and a red
 * dot near the icon's top-right corner. setModel registers the view with TabBadgeManager under the
 * model's key, so badge calls and icon-override calls come back through the TabStateListener
 * methods. Which icon shows depends on the selected flag, transparent mode and an optional
 * override URL, all resolved in refreshIcon. Measuring gives every child the full size as an upper
 * bound, and onLayout places each child from its measured size. setModel must run before any
 * selection change, since onSelectionChanged reads the model.
 */
package com.norvarel.game.words.main.bottom_tabs;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ResourceUtil;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.listener.TabStateListener;
import com.norvarel.game.words.manager.TabBadgeManager;
import com.norvarel.qukan.ui.imageloader.ImageLoader;
import com.norvarel.qukan.ui.imageloader.core.request.RequestBuilder;

public class BottomTabsItemView extends ViewGroup implements TabStateListener, BottomTabsView.TabSelectable {
    /**
     * The gap is negative, so the title is pulled 2 dp up toward the icon; it is computed once
     * from the application context.
     */
    private final static int textTopGap = ScreenUtil.dpToPx(App.get(), -2.0F);
    private final static int dotSize = ScreenUtil.dpToPx(App.get(), 7.0F);
    private Context context;
    private boolean transparentMode = false;
    private boolean selected = false;
    private BottomTabsItemModel model;
    private ImageView iconView;
    private TextView badgeText;
    private View redDot;
    private TextView titleView;
    /**
     * Icon edge length in px: 30 dp with a title and 43 dp without, both set in initViews.
     */
    private int iconSize = 0;
    private int iconSizeNoTitle = 0;
    private boolean noTitle = false;

    private boolean useSelectedIcon;

    private String selectedIconUrl;

    public BottomTabsItemView(Context context) {
        this(context, null);
    }

    public BottomTabsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * A null model is ignored; an empty or null title switches the tab to the larger, title-less
     * icon.
     */
    public void setModel(BottomTabsItemModel model) {
        if (model != null) {
            this.model = model;
            noTitle = TextUtils.isEmpty(model.title);
            TabBadgeManager.getInstance().register(model.key, this);
            bindModel();
        }
    }

    private void initViews() {
        removeAllViews();
        iconView = new ImageView(context);
        badgeText = new TextView(context);
        redDot = new View(context);
        titleView = new TextView(context);
        // The add order sets the drawing order: the badge and the dot are drawn after the icon and
        // the title, so they sit on top.
        addView(iconView);
        addView(titleView);
        addView(badgeText);
        addView(redDot);
        //设置icon的填充模式
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        badgeText.setTextColor(Color.WHITE);
        int paddingHoriz, paddingVertical;
        paddingHoriz = ScreenUtil.dpToPx(4.0F);
        paddingVertical = ScreenUtil.dpToPx(1.0F);
        badgeText.setGravity(Gravity.CENTER);
        badgeText.setPadding(paddingHoriz, 0, paddingHoriz, paddingVertical);
        badgeText.setBackgroundResource(R.drawable.tab_red_pop_num);
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        badgeText.setVisibility(View.GONE);

        // 设置小红点样式
        redDot.setBackgroundResource(R.drawable.tab_red_dot);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dotSize, dotSize);
        redDot.setLayoutParams(params);
        redDot.setVisibility(GONE);

        // 设置tab title样式
        titleView.setId(View.generateViewId());
        titleView.setTextColor(Color.parseColor("#ffffff"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        iconSize = ScreenUtil.dpToPx(context, 30.0F);
        iconSizeNoTitle = ScreenUtil.dpToPx(context, 43.0F);
    }

    private void bindModel() {
        // These params exist because addView gave the child default ones; the size set here is
        // what measureChildren uses for the icon.
        LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = noTitle ? iconSizeNoTitle : iconSize;
        layoutParams.height = noTitle ? iconSizeNoTitle : iconSize;
        iconView.setLayoutParams(layoutParams);

        titleView.setText(model.title);
        titleView.setVisibility(noTitle ? GONE : VISIBLE);

        refreshIcon();
        requestLayout();
    }

    public void setTransparentMode(boolean mode) {
        if (transparentMode != mode) {
            this.transparentMode = mode;
            refreshIcon();
        }
    }

    public void refreshIcon() {
        if (model != null) {
            // An override URL set through setSelectedIcon wins over the model's icons until
            // clearSelectedIcon is called; an empty override falls back to the model.
            if (useSelectedIcon && !TextUtils.isEmpty(selectedIconUrl)) {
                setTabIcon(selectedIconUrl);
            } else {
                // Picks one of four model icons: for example, selected with transparent mode off
                // gives model.selectedIcon, and unselected with it on gives model.transparentIcon.
                setTabIcon(selected ? (transparentMode ? model.transparentSelectedIcon : model.selectedIcon) : (transparentMode ? model.transparentIcon : model.normalIcon));
            }
            // The title text is white in transparent mode and grey otherwise, and is reapplied on
            // every refresh.
            titleView.setTextColor(Color.parseColor(transparentMode ? "#ffffff" : "#5D646E"));
        }
    }

    @Override
    public void setBadge(int type, String text) {
        final int textBadge = 1;
        final int imageBadge = 2;
        // Type 1 shows the text on the number-style background and type 2 on the text-style
        // background; empty text for either leaves the current badge as it is. Any other type
        // shows only the red dot.
        if (type == textBadge) {
            if (!TextUtils.isEmpty(text)) {
                badgeText.setText(text);
                badgeText.setVisibility(View.VISIBLE);
                badgeText.setBackgroundResource(R.drawable.tab_red_pop_num);
                // 图片和文描同时显示 以文描为准
                redDot.setVisibility(GONE);
            }
        } else if (type == imageBadge) {
            if (!TextUtils.isEmpty(text)) {
                badgeText.setText(text);
                badgeText.setVisibility(View.VISIBLE);
                badgeText.setBackgroundResource(R.drawable.tab_red_pop_text);
                redDot.setVisibility(GONE);
            }
        } else {
            badgeText.setVisibility(View.GONE);
            redDot.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideBadge() {
        badgeText.setVisibility(GONE);
        redDot.setVisibility(GONE);
    }

    @Override
    public void setSelectedIcon(String iconUrl) {
        useSelectedIcon = true;
        selectedIconUrl = iconUrl;
        refreshIcon();
    }

    @Override
    public void clearSelectedIcon() {
        useSelectedIcon = false;
        refreshIcon();
    }

    private void setTabIcon(String iconUrl) {
        // An empty URL leaves the current image in place. A "res:" prefix loads by resource name
        // after the first four characters, so "res:tab_home" loads the id ResourceUtil finds for
        // tab_home.
        if (!TextUtils.isEmpty(iconUrl)) {
            RequestBuilder requestCreator = ImageLoader.with(context);

            if (iconUrl.startsWith("res:")) {
                requestCreator.load(ResourceUtil.getResId(iconUrl.substring(4)));
            } else if (TextUtils.isEmpty(iconUrl)) {
                requestCreator.load(model.normalIcon);
            } else {
                requestCreator.load(iconUrl);
            }
            requestCreator.into(iconView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child gets the full size as an AT_MOST bound, and this view always takes the exact
        // spec sizes, whatever their mode.
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int width = r - l;

        int iconSize = noTitle ? iconSizeNoTitle : this.iconSize;

        measureIfNeeded(iconView, width, height);
        measureIfNeeded(titleView, width, height);
        measureIfNeeded(badgeText, width, height);
        measureIfNeeded(redDot, width, height);

        int iconViewLeft;
        int iconViewRight;
        int iconViewTop;
        int iconViewBottom = iconSize;

        // Centres the icon and the title as one block. For example, height 150, icon 90, gap -6
        // and title height 42 give a top of (150 - 90 - 36) / 2 = 12, so the icon spans 12 to 102
        // and the title 96 to 138.
        iconViewTop = (height - iconSize - (noTitle ? 0 : textTopGap + titleView.getMeasuredHeight())) / 2;
        iconViewBottom += iconViewTop;
        final int centerHorizontal = width / 2;
        iconViewLeft = centerHorizontal - iconSize / 2;
        iconViewRight = centerHorizontal + iconSize / 2;

        iconView.layout(iconViewLeft, iconViewTop, iconViewRight, iconViewBottom);
        titleView.layout(
                centerHorizontal - titleView.getMeasuredWidth() / 2,
                iconViewBottom + textTopGap,
                centerHorizontal + titleView.getMeasuredWidth() / 2,
                iconViewBottom + textTopGap + titleView.getMeasuredHeight()
        );

        int redHintOffsetX = ScreenUtil.dpToPx(context, 11.0F);
        int redHintOffsetY = ScreenUtil.dpToPx(context, 1.0F);
        // The badge starts 11 dp left of the icon's right edge and 1 dp below its top, so it
        // overlaps the icon's top-right corner; the red dot sits just right of the icon, level
        // with its top.
        badgeText.layout(centerHorizontal + iconView.getMeasuredWidth() / 2 - redHintOffsetX, iconViewTop + redHintOffsetY,
                centerHorizontal + iconView.getMeasuredWidth() / 2 - redHintOffsetX + badgeText.getMeasuredWidth(),
                iconViewTop + redHintOffsetY + badgeText.getMeasuredHeight());
        redDot.layout(centerHorizontal + iconSize / 2, iconViewTop, centerHorizontal + iconSize / 2 + dotSize, iconViewTop + dotSize);
    }

    private void measureIfNeeded(View view, int width, int height) {
        // measureChildren skips children that were GONE during onMeasure, leaving them at zero
        // size, so a badge or dot shown later is measured here before it is placed.
        if (MeasureSpec.getSize(view.getMeasuredWidth()) == 0 || MeasureSpec.getSize(view.getMeasuredHeight()) == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // Only a real change triggers a refresh; the first selection also clears the model's isNew
        // flag.
        if (this.selected != selected) {
            this.selected = selected;
            if (model.isNew && selected) {
                model.isNew = false;
            }
            refreshIcon();
        }
    }

}
