package com.soldaren.util;

import com.soldaren.player.PlayerService;

/**
 * Holds the bound PlayerService so that lists and screens reach the same player.
 */
public class PlayerServiceUtil {
    private static PlayerServiceUtil instance = null;
    private PlayerService service = null;

    private PlayerServiceUtil() {
    }

    public synchronized static PlayerServiceUtil getInstance() {
        if (instance == null) {
            instance = new PlayerServiceUtil();
        }
        return instance;
    }

    /**
     * Null until setService is called with a service; callers must check.
     */
    public PlayerService getService() {
        return service;
    }

    public void setService(PlayerService service) {
        this.service = service;
    }
}
