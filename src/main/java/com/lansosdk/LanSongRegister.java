/*
 * A single-instance enum that holds the LanSongService passed to init, which supplies the home
 * path. service() returns null until init has been called.
 */
package com.lansosdk;

public enum LanSongRegister {
    Ins;

    public interface LanSongService {
        String getLanSongHomePath();
    }

    private LanSongService lanSongService;

    public void init(LanSongService service) {
        lanSongService = service;
    }


    public LanSongService service() {
        return lanSongService;
    }

}
