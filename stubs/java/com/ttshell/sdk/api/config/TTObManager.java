package com.ttshell.sdk.api.config;

import android.content.Context;

import com.ttshell.sdk.api.TTObNative;

/**
 * Stand-in for the ttshell ad SDK's manager: makes ad loaders.
 */
public class TTObManager {

    public TTObNative createObNative(Context context) {
        return new TTObNative(context);
    }
}
