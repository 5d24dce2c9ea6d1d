package com.norvarel.game.words.main.live_video.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler that hands each message to the view's callback.
 */
public class MessageHandler extends Handler {

    public MessageHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
