/*
 * Profile row of the personal page: circular avatar, nickname, badge count, and setting,
 * customer-service and arrow icons. setData stores the UserInfo, fills the views and registers
 * this view as the click listener on six of them. onClick then routes by view id: profile taps
 * open the user url, and the two icons open the setting and customer-service urls, each with its
 * own stats report. Until setData is called with non-null data, no listeners are set and onClick
 * does nothing.
 */
package com.norvarel.game.words.main.personal.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.main.personal.model.PersonalModel;
import com.norvarel.game.words.stats.StatsReporter;
import com.norvarel.game.words.report.ReportHelper;
import com.norvarel.qukan.ui.imageloader.ImageLoader;

public class NicknameView extends ConstraintLayout implements View.OnClickListener {

    private ImageView headerView;
    private TextView nicknameView;
    private TextView badgeCountView;
    private ImageView settingView;
    private ImageView kefuView;
    private ImageView arrowView;
    private View rootView;

    /**
     * Last non-null info given to setData; read when a tap happens, so a newer setData changes the
     * opened urls without rebinding listeners.
     */
    private PersonalModel.UserInfo userInfo;

    public NicknameView(Context context) {
        super(context);
        initView(context);
    }

    public NicknameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NicknameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_personal_nickname, this);
        headerView = (ImageView) view.findViewById(R.id.img_header);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        badgeCountView = (TextView) view.findViewById(R.id.tv_badge_count);
        settingView = (ImageView) view.findViewById(R.id.img_setting);
        kefuView = (ImageView) view.findViewById(R.id.img_kefu);
        arrowView = (ImageView) view.findViewById(R.id.img_arrow);
        rootView = view.findViewById(R.id.cl_root);
    }

    /**
     * A null info is ignored, keeping the previous data and listeners.
     */
    public void setData(PersonalModel.UserInfo info) {
        if (info != null) {
            userInfo = info;
            ImageLoader.with(getContext()).asCircle().load(info.getAvatar()).into(headerView);
            // The int is joined with a suffix, e.g. 0 becomes "0枚" when the key was missing.
            badgeCountView.setText(info.getBadgeCount() + "枚");
            nicknameView.setText(info.getNickname());
            //set listener
            nicknameView.setOnClickListener(this);
            // Setting the same listener again on each call is harmless; this view handles every
            // click.
            headerView.setOnClickListener(this);
            settingView.setOnClickListener(this);
            kefuView.setOnClickListener(this);
            arrowView.setOnClickListener(this);
            rootView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Stops clicks that arrive before any data was set.
        if (userInfo == null) {
            return;
        }
        // Avatar, nickname, arrow and root all open the profile url and report "bind"; the setting
        // icon reports "setting" and the customer-service icon reports "feedback".
        switch (v.getId()) {
            case R.id.img_header:
            case R.id.tv_nickname:
            case R.id.img_arrow:
            case R.id.cl_root:
                ReportHelper.openUrl(getContext(), userInfo.getUrl());
                StatsReporter.reportUserClick("bind");
                break;
            case R.id.img_setting:
                ReportHelper.openUrl(getContext(), userInfo.getSettingUrl());
                StatsReporter.reportTopBarClick("setting");
                break;
            case R.id.img_kefu:
                ReportHelper.openUrl(getContext(), userInfo.getCustomerUrl());
                StatsReporter.reportTopBarClick("feedback");
                break;
            default:
                break;
        }
    }
}
