/*
 * Wraps the floating-button layout in a LinearLayout: it inflates the layout into itself, binds
 * the progress ring, icon image and text label through ButterKnife, and sets the ring's stroke
 * width. Callers reach the ring through getProgressView or the public fields.
 */
package com.norvarel.qukan.ui.widgets.flatingwindow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hetiu.gamecenter.R;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;
import com.norvarel.qukan.ui.view.RoundProgressView;

public class FloatingBtnView extends LinearLayout {

    /**
     * Set only once initView has run ButterKnife.bind, and null before that.
     */
    @BindView(R.id.appdownloader_root)
    public RoundProgressView roundProgressTime;

    @BindView(R.id.appdownloader_icon)
    public NetworkImageView imgFloatingBtn;

    @BindView(com.huawei.hms.R.id.appsize_textview)
    public TextView tvFloatingRedPackedCountTime;

    public FloatingBtnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatingBtnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        // Inflating with a null parent ignores the layout root's layout params, so the child is
        // added with default params.
        addView(LayoutInflater.from(context).inflate(com.norvarel.qukan.ui.R.layout.view_floating_btn,null));
        ButterKnife.bind(this);
        // ScreenUtil.dp2px turns 3dp into pixels, e.g. 9px at density 3.
        roundProgressTime.setStrokeWidth(ScreenUtil.dp2px(context,3f));
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public RoundProgressView getProgressView(){
        return roundProgressTime;
    }


}
