/*
 * Activity that hands its creation to the push SDK's service manager, with trace calls around
 * onCreate and focus changes.
 */
package com.norvarel.game.words.ui;

import android.app.Activity;
import android.os.Bundle;

import com.igexin.sdk.GTServiceManager;
import com.qtt.perfmonitor.trace.core.MethodBeat;

public class GeTuiActivity extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {
        // Entry and exit calls share id 1241, so the tracer can pair them.
        MethodBeat.i(1241);
        super.onCreate(icicle);
        GTServiceManager.getInstance().onActivityCreate(this);
        MethodBeat.o(1241);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MethodBeat.at(this,hasFocus);
    }
}
