/*
 * Sets up a dialog around the download panel and wires its hide event to close the dialog. setData
 * fills the size text, the panel's app info and the report data from a game item. The download
 * button hides itself and starts the panel's action, so the panel takes over from there.
 */
package com.norvarel.game.words.main.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.main.live_video.view.DownLoadView;
import com.norvarel.game.words.main.personal.model.PersonalGameModel;

/**
 * A game of the personal page that is not downloaded yet: its icon, name and description in the
 * download panel, and a button that starts the download there.
 */
public class PersonalGameDialog extends Dialog {

    private final DownLoadView downloadView;

    public PersonalGameDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_personal_game);
        downloadView = findViewById(R.id.view_personal_download);
        // Of the panel events, only onHide has an effect: it dismisses the dialog.
        downloadView.setListener(new DownLoadView.DownloadListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
                dismiss();
            }

            @Override
            public void onBackground() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onDownloadComplete() {
            }
        });
        findViewById(R.id.tv_personal_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden once it is tapped, so it cannot start the action a second
                // time while the dialog is open.
                v.setVisibility(View.GONE);
                downloadView.startAction();
            }
        });
    }

    public void setData(PersonalGameModel.GameItem item) {
        ((TextView) findViewById(R.id.tv_personal_down_size)).setText(item.getDownSize());
        // Null fields are turned into empty strings; the download title is passed as it is.
        downloadView.bindAppInfo(text(item.getApplicationId()), text(item.getIcon()), text(item.getName()),
                text(item.getSubTitle()), text(item.getDownloadUrl()), item.getDownTitle());
        // The diversion id is converted to text and used as the report's id, with the personal
        // page as the page name.
        downloadView.setReportData(new DownLoadView.ReportData(String.valueOf(item.getDiversionId()), item.getDownloadUrl(),
                item.getApplicationId(), item.getAppId(), "Game/personal_info"));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
