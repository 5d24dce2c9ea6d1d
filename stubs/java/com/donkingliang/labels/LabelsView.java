package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for LabelsView (com.donkingliang:LabelsView, not on Maven Central): one plain text
 * label per string, in a row.
 */
public class LabelsView extends LinearLayout {

    public LabelsView(Context context) {
        super(context);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setLabels(List<T> labels) {
        removeAllViews();
        for (T label : labels) {
            TextView view = new TextView(getContext());
            view.setText(String.valueOf(label));
            view.setTextColor(Color.WHITE);
            view.setPadding(12, 4, 12, 4);
            addView(view);
        }
    }
}
