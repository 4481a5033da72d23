/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.LanSongFilter;

public class LanSongFilter {
    private final String name;

    public LanSongFilter() {
        this("");
    }

    public LanSongFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void release() {
    }
}
