/*
 * Adds a QToolBar to the web fragment. It supplies the toolbar layout resource, and once the view
 * exists it finds the toolbar inside that layout. It makes this fragment the back-action listener
 * and sets a white background. Later page title changes are then shown as the toolbar's main
 * title.
 */
package com.norvarel.game.words.ui.runtime;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvarel.game.words.R;
import com.norvarel.qu.open.ui.toolbar.QToolBar;

public class QWebFragment extends AbstractWebViewFragment {
    private QToolBar toolBar;

    @Override
    protected int getToolbarLayoutResId() {
        return R.layout.q_toolbar_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
    }

    private void initToolbar() {
        RelativeLayout toolbarLayout = getToolbarLayout();
        if (toolbarLayout != null) {
            toolBar = toolbarLayout.findViewById(R.id.q_toolbar);
            if (toolBar != null) {
                toolBar.setBackActionClickListener(this);
                toolBar.setBackgroundColor(getResources().getColor(R.color.q_white));
            }
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // Titles that arrive while no toolbar was found are dropped.
        if (toolBar != null) {
            toolBar.setMainTitle(title);
        }
    }
}
