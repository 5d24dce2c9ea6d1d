package com.norvarel.open.qbase.player;

import com.norvarel.framework.core.service.QkServiceDeclare;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.game.common.stats.GameStatsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The player module's service: reads the app's libs configuration once and counts finished
 * plays. Android's MediaPlayer needs no downloaded libraries, so the libs config is only kept.
 */
@QkServiceDeclare(api = PlayerService.class, singleton = true)
public class PlayerService {

    private IPlayerLibsConfig libsConfig;
    private int completedPlays;

    public void init() {
        if (libsConfig == null) {
            libsConfig = ServiceManager.getService(IPlayerLibsConfig.class);
        }
    }

    /** A player let go of its video. */
    public void stop() {
        GameStatsCache.report("Game/player", "play", "stop", new HashMap<String, Object>());
    }

    /** A video could not be played. */
    public void reportPlayError() {
        GameStatsCache.report("Game/player", "play", "error", new HashMap<String, Object>());
    }

    /** One video played to its end. */
    public void onPlayCompleted() {
        completedPlays++;
        Map<String, Object> extra = new HashMap<>();
        extra.put("count", completedPlays);
        GameStatsCache.report("Game/player", "play", "complete", extra);
    }
}
