/*
 * One grid cell showing a menu entry's icon and label. setData loads the icon, shows the label or
 * a fixed-width placeholder bar when the label is exactly "", and installs a click listener. On
 * tap, a non-empty url is opened in one of three ways chosen by the item's type, and the click is
 * reported by the item's report id.
 */
package com.norvarel.game.words.main.personal.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.personal.model.PersonalModel;
import com.norvarel.game.words.stats.StatsReporter;
import com.norvarel.game.words.report.ReportHelper;
import com.norvarel.qukan.ui.imageloader.ImageLoader;

public class GridChidView extends ConstraintLayout {

    private ImageView iconView;
    private TextView nameView;

    public GridChidView(Context context) {
        super(context);
        initView(context);
    }

    public GridChidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GridChidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_personal_grid_chid, this);
        iconView = (ImageView) view.findViewById(R.id.img_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
    }

    public void setData(final PersonalModel.MenuItem item) {
        if (item != null) {
            // The placeholder drawable shows in the icon slot until the image arrives, and it
            // matches the background used for empty labels.
            ImageLoader.with(getContext()).load(item.getIcon()).placeholder(R.drawable.bg_personal_activitys).into(iconView);
            nameView.setText(item.getLabel());

            // Only an exact "" counts as a placeholder; a null label fails this test and takes the
            // else branch, showing no text and no background.
            if ("".equals(item.getLabel())) {
                nameView.setBackgroundResource(R.drawable.bg_personal_activitys);
                ((LayoutParams) nameView.getLayoutParams()).width = ScreenUtil.dpToPx(50.0F);
            } else {
                // Removes a placeholder background left by an earlier setData call on the same
                // cell.
                nameView.setBackground(null);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items with no url, including the placeholders built by HeaderGroupView, do
                    // nothing on tap and are not reported.
                    if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                        // Type 0 opens the url in-app, 1 opens it externally, 2 opens it with the
                        // request code 300006; any other type opens nothing but still reaches the
                        // report below.
                        switch (item.getType()) {
                            case 0:
                                ReportHelper.openUrl(getContext(), item.getUrl());
                                break;
                            case 1:
                                ReportHelper.openExternalUrl(getContext(), item.getUrl());
                                break;
                            case 2:
                                ReportHelper.openUrlWithCode(getContext(), item.getUrl(), 300006);
                                break;
                            default:
                                break;
                        }
                        // Reported after the switch, so every tap with a url is counted whatever
                        // its type.
                        StatsReporter.reportFunctionClick(item.getReportId());
                    }
                }
            });
        }

    }
}
