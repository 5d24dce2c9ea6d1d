package com.norvarel.open.qbase.player;

/**
 * Where the player's native libraries come from, declared by the app as a service.
 */
public interface IPlayerLibsConfig {
    String getLibsUrl();

    String getLibsMd5();

    boolean isEnabled();
}
