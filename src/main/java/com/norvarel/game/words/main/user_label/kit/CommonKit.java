/*
 * Shows one answer label and styles it from two flags, selected and male. The label's TextView
 * comes from an inflated layout. setModel supplies the text, and setMan and setSelectState change
 * the style. Every change goes through refresh(), and refresh() draws nothing until a model has
 * been set. For example, selected with male false gives the female select colour and the pink
 * background. Unselected gives the common colour and background whatever male is.
 */
package com.norvarel.game.words.main.user_label.kit;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.base.Selectable;
import com.norvarel.game.words.main.user_label.model.LabelItem;

public class CommonKit extends LinearLayout implements Selectable {

    private boolean selected = false;
    /**
     * Starts true, so before setMan is called a selected label uses the blue/male style.
     */
    private boolean male = true; // 男或女
    private TextView answerView;

    private LabelItem model;

    public CommonKit(Context context) {
        this(context, null);
    }

    public CommonKit(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonKit(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // 设置答案卡的样式，male存在变换时更新
    public void setMan(boolean ismale) {
        // An unchanged value returns without redrawing.
        if (male != ismale) {
            male = ismale;
            refresh();
        }
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated views become children of this LinearLayout and
        // findViewById below can reach tv_answer.
        LayoutInflater.from(context).inflate(R.layout.layout_question_kit_common, this, true);
        answerView = (TextView) findViewById(R.id.tv_answer);
    }

    // 设置数据，null不处理
    public void setModel(LabelItem questAnswer) {
        // A null model keeps whatever model was shown before.
        if (questAnswer != null) {
            model = questAnswer;
            refresh();
        }
    }

    private void refresh() {
        if (model != null) {
            answerView.setText(model.text);
            // Only selected picks a gender colour. When not selected, the same un-select colour is
            // used for both values of male.
            answerView.setTextColor(getContext().getResources().getColor(selected ?
                    (male ? R.color.color_quest_select_mam : R.color.color_quest_select_female)
                    : R.color.color_quest_un_select));
            answerView.setBackgroundResource(
                    selected ?
                            (male ?
                                    R.drawable.bg_answer_text_select_blue :
                                    R.drawable.bg_answer_text_select_pink)
                            : R.drawable.bg_answer_text_common
            );
        }

    }

    @Override
    public void setSelectState(boolean aSelected) {
        // Called by the parent layout when its selection moves. Equal values are ignored like in
        // setMan.
        if (selected != aSelected) {
            selected = aSelected;
            refresh();
        }
    }

}
