package com.ttshell.sdk.api;

import com.ttshell.sdk.api.config.TTObManager;

/**
 * Stand-in for the ttshell (Pangle-style) ad SDK's entry point: hands out its one manager.
 */
public class TTObSdk {

    private static final TTObManager MANAGER = new TTObManager();

    public static TTObManager getObManager() {
        return MANAGER;
    }
}
