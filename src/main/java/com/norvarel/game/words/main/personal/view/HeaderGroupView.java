/*
 * Builds the personal page header by inflating a layout into itself that contains nickname, money,
 * activity and function views. At construction both grids get four empty-label placeholder items
 * so they show a grey-bar layout before data arrives. Callers fetch the child views through the
 * getters and fill them from the loaded PersonalModel.
 */
package com.norvarel.game.words.main.personal.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvarel.game.words.R;
import com.norvarel.game.words.main.personal.model.PersonalModel;

import java.util.ArrayList;
import java.util.List;

public class HeaderGroupView extends LinearLayout {
    public HeaderGroupView(Context context) {
        super(context);
        initView(context);
    }

    public HeaderGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_personal_group_header, this);
        // 用空标签的条目占位显示
        List<PersonalModel.MenuItem> menuItems = new ArrayList<>();
        // Four items give one full row in a CommonFuncView, which sizes each cell to a quarter of
        // the width.
        for (int i = 0; i < 4; i++) {
            PersonalModel.MenuItem item = new PersonalModel.MenuItem();
            item.setLabel("");
            menuItems.add(item);
        }
        // The same list goes to both grids; setItems only reads it, so sharing it is harmless. The
        // titles set here stay until a later setItems call passes a different one.
        getActivityView().setItems(menuItems,"赚钱活动");
        getFuncView().setItems(menuItems,"常用功能");
    }

    /**
     * Each getter looks its view up by id on every call and returns null when the inflated layout
     * has no view with that id.
     */
    public NicknameView getNickView() {
        return (NicknameView) findViewById(R.id.view_nickname);
    }

    public MoneyView getMoneyView() {
        return (MoneyView) findViewById(R.id.view_money);
    }

    public CommonFuncView getActivityView() {
        return (CommonFuncView) findViewById(R.id.view_activity);
    }

    public CommonFuncView getFuncView() {
        return (CommonFuncView) findViewById(R.id.view_func);
    }
}
