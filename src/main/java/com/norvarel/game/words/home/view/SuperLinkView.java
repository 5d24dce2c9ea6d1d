/*
 * Shows one linked game as a card with a rounded icon, a title and a description, and passes taps
 * on the card to an OnClickAction along with the game last given to setDatas. The listener is read
 * only when a tap happens, so it can be set at any time.
 */
package com.norvarel.game.words.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.home.model.GameItemModel;
import com.norvarel.qukan.ui.imageloader.ImageLoader;
import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;
import com.norvarel.qukan.ui.round.RoundCornersTransformation;

public class SuperLinkView extends RelativeLayout {

    private NetworkImageView logoImage;
    private TextView titleText;
    private TextView descText;
    private RelativeLayout rootLayout;
    public OnClickAction clickListener;

    private Context context;
    private GameItemModel gameItem;

    public SuperLinkView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SuperLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SuperLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setOnClickAction(OnClickAction action) {
        this.clickListener = action;
    }


    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_superlink, this);
        logoImage = findViewById(R.id.vs_img_logo);
        titleText = findViewById(R.id.vs_text_title);
        descText = findViewById(R.id.vs_text_desc);
        rootLayout = findViewById(R.id.vs_rl_root);
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener nothing happens; if setDatas has never received a non-null
                // model, the listener gets null.
                if (clickListener != null) clickListener.onItemClick(gameItem);
            }
        });
    }

    public void setDatas(GameItemModel dataModel) {
        // A null model is ignored, so the card keeps showing and passing on the previous game.
        if (dataModel != null) {
            this.gameItem = dataModel;
            // The icon is drawn with all corners rounded by 12dp converted to pixels, showing the
            // default game icon until the image arrives.
            ImageLoader.with(context).cornerType(RoundCornersTransformation.CornerType.ALL).radius(ScreenUtil.dpToPx(12f)).placeholder(R.mipmap.icon_default_game).load(dataModel.icon).into(logoImage);
            descText.setText(dataModel.desc);
            titleText.setText(dataModel.name);
        }
    }

    /**
     * Callback for card taps, receiving the game the card displays.
     */
    public interface OnClickAction {
        void onItemClick(GameItemModel model);
    }
}
