/*
 * Shows a titled grid of menu entries. The constructors inflate the layout into this view and keep
 * the grid and title, and setItems rebuilds the grid with one GridChidView per MenuItem. Each cell
 * is given a quarter of the screen width less 32dp, so the layout fits four cells to a row.
 */
package com.norvarel.game.words.main.personal.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.personal.model.PersonalModel;

import java.util.List;

public class CommonFuncView extends ConstraintLayout {

    private GridLayout gridLayout;
    private TextView titleView;

    public CommonFuncView(Context context) {
        super(context);
        initView(context);
    }

    public CommonFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_personal_activitys, this);
        gridLayout = (GridLayout) view.findViewById(R.id.grid_layout);
        titleView = (TextView) view.findViewById(R.id.tv_title);
    }

    /**
     * The title is always set, but a null list leaves the current cells in place, so placeholder
     * cells stay until a real list arrives.
     */
    public void setItems(List<PersonalModel.MenuItem> list, String title) {
        titleView.setText(title);
        if (list != null) {
            // Clearing first makes repeated calls replace the cells instead of appending; an empty
            // list leaves the grid empty.
            gridLayout.removeAllViews();
            // Example: a 1080px-wide screen at density 3 gives 32dp = 96px, so each cell is (1080
            // - 96) / 4 = 246px wide, using integer division; the same params instance is given to
            // every cell.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dpToPx(32.0F)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < list.size(); i++) {
                GridChidView gridChidView = new GridChidView(getContext());
                gridChidView.setLayoutParams(layoutParams);
                gridChidView.setData(list.get(i));
                gridLayout.addView(gridChidView);
            }
        }

    }
}
