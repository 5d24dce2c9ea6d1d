/*
 * Registers, through QkServiceDeclare, a singleton implementation of IPlayerLibsConfig that gives
 * the player-library loader a fixed archive URL and its MD5 checksum, and always reports the
 * feature as enabled.
 */
package com.norvarel.game.words.main.live_video.provider;

import com.norvarel.framework.core.service.QkServiceDeclare;
import com.norvarel.open.qbase.player.IPlayerLibsConfig;

@QkServiceDeclare(
        api = IPlayerLibsConfig.class,
        singleton = true
)
public class VideoPlayerProvider implements IPlayerLibsConfig {
    @Override
    public String getLibsUrl() {
        return "https://cdn.example/zip/playerLibs_v2020011311.zip";
    }

    @Override
    public String getLibsMd5() {
        return "c39ed2867d5ccbf27441617f322daeaf";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
