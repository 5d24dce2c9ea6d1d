/*
 * Wallet card with two halves filled from WalletItem entries. setData walks the list: a "red"
 * entry fills the left half (styled total, today label, button text, progress bar and a tap that
 * opens its url), and a "coin" entry fills the right half (styled total, today label, a withdraw
 * button opening url, and a right-area tap opening twoUrl). buildSpans turns value, unit and memo
 * into the style maps SpanUtils builds one styled string from. Entries with other types are
 * ignored, and a later entry of the same type overwrites the texts and listeners of an earlier
 * one.
 */
package com.norvarel.game.words.main.personal.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.common.text.SpanUtils;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.personal.model.PersonalModel;
import com.norvarel.game.words.stats.StatsReporter;
import com.norvarel.game.words.report.ReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoneyView extends ConstraintLayout {

    private TextView packetTotalView;
    private TextView packetTodayView;
    private TextView memoView;
    private TextView goldTotalView;
    private TextView goldTodayView;
    private TextView withdrawView;
    private View leftView;
    private View rightView;
    private ProgressBar progressBar;

    public MoneyView(Context context) {
        super(context);
        initView(context);
    }

    public MoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MoneyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_personal_money, this);
        packetTotalView = (TextView) view.findViewById(R.id.tv_packget_total);
        packetTodayView = (TextView) view.findViewById(R.id.tv_packget_today);
        memoView = (TextView) view.findViewById(R.id.tv_memo);
        goldTotalView = (TextView) view.findViewById(R.id.tv_gold_total);
        goldTodayView = (TextView) view.findViewById(R.id.tv_gold_today);
        withdrawView = (TextView) view.findViewById(R.id.tv_withdraw);
        leftView = view.findViewById(R.id.view_left);
        rightView = view.findViewById(R.id.view_right);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progressbar);
    }

    /**
     * A null or empty list, or a list lacking one of the types, leaves the matching views with
     * their previous text and listeners.
     */
    public void setData(List<PersonalModel.WalletItem> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Declared final so the click listeners below capture this entry.
                final PersonalModel.WalletItem item = list.get(i);
                if ("red".equals(item.getType())) {
                    // Value, unit and memo are joined into one styled text; empty parts are left
                    // out.
                    packetTotalView.setText(SpanUtils.build(buildSpans(item.getValue(), item.getUnit(), item.getExtMemo())));
                    packetTodayView.setText(item.getTodayLabel());
                    memoView.setText(item.getButtonTitle());
                    // Progress is only set for the "red" entry; the coin side has no bar.
                    progressBar.setProgress(item.getProgress());
                    // Each call replaces the listener, so a tap always uses the latest "red"
                    // entry; the report tag is "red_envelope".
                    leftView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item != null) {
                                ReportHelper.openUrl(getContext(), item.getUrl());
                                StatsReporter.reportWalletClick("red_envelope");
                            }

                        }
                    });
                } else if ("coin".equals(list.get(i).getType())) {
                    // list.get(i) in the test is the same entry as item, so this branch handles
                    // "coin" entries.
                    goldTotalView.setText(SpanUtils.build(buildSpans(item.getValue(), item.getUnit(), item.getExtMemo())));
                    goldTodayView.setText(item.getTodayLabel());
                    withdrawView.setText(item.getButtonTitle());
                    // The withdraw button opens url and reports "withdraw".
                    withdrawView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item != null) {
                                ReportHelper.openUrl(getContext(), item.getUrl());
                                StatsReporter.reportWalletClick("withdraw");
                            }
                        }
                    });
                    // The right-hand area opens twoUrl instead of url and reports "gold_coin".
                    rightView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item != null) {
                                ReportHelper.openUrl(getContext(), item.getTwoUrl());
                                StatsReporter.reportWalletClick("gold_coin");
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Each non-empty part becomes a map with the keys "string", "stytle" and "size", spelled
     * exactly as here; e.g. value "12.5", unit "元" and a null memo give two maps, and all-empty
     * input gives an empty list.
     */
    private List<HashMap<String, Object>> buildSpans(String val, String unit, String memo) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        if (!TextUtils.isEmpty(val)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("string", val);
            // 1 is the value of Typeface.BOLD, so the value is bold like the unit, but larger.
            map.put("stytle", 1);
            // The value is 22sp while unit and memo are 14sp, all converted to pixels for the
            // span.
            map.put("size", ScreenUtil.sp2px(22.0F));
            list.add(map);
        }

        if (!TextUtils.isEmpty(unit)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("string", unit);
            map.put("stytle", Typeface.BOLD);
            map.put("size", ScreenUtil.sp2px(14.0F));
            list.add(map);
        }

        if (!TextUtils.isEmpty(memo)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("string", memo);
            map.put("stytle", Typeface.NORMAL);
            map.put("size", ScreenUtil.sp2px(14.0F));
            list.add(map);
        }
        return list;
    }

}
