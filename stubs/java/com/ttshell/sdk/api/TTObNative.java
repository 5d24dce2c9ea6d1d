package com.ttshell.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.ttshell.sdk.api.model.TTObSlot;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ttshell ad SDK's ad loader. It fetches nothing: a slot with a code id gets one
 * plain placeholder ad view naming that code id, a slot without one gets an error; answers come on
 * the main thread like the SDK's.
 */
public class TTObNative {

    public interface DrawFeedObListener {
        void onError(int code, String message);

        void onDrawFeedObLoad(List<TTDrawFeedOb> ads);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TTObNative(Context context) {
        this.context = context;
    }

    public void loadDrawFeedOb(final TTObSlot slot, final DrawFeedObListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(40004, "code id is empty");
                    return;
                }
                TextView view = new TextView(context);
                view.setText("AD " + slot.getCodeId());
                view.setTextColor(Color.WHITE);
                view.setTextSize(24);
                view.setGravity(Gravity.CENTER);
                view.setBackgroundColor(Color.rgb(0x2e, 0x5c, 0x8a));
                listener.onDrawFeedObLoad(Collections.singletonList(new TTDrawFeedOb(view)));
            }
        });
    }
}
