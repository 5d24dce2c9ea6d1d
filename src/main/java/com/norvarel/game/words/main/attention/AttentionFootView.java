/*
 * Shows a loading footer by inflating the view_load layout into itself; setVisible switches it
 * between VISIBLE and GONE, so a hidden footer takes up no space in its parent.
 */
package com.norvarel.game.words.main.attention;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvarel.game.words.R;

public class AttentionFootView extends LinearLayout {

    private Context context;

    public AttentionFootView(Context context) {
        super(context);
        this.context = context;
        inflateLoadView();
    }

    private void inflateLoadView() {
        LayoutInflater.from(context).inflate(R.layout.view_load, this);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
