/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class FilterNode {
    private LanSongFilter filter;
    private int outputTexture;

    public FilterNode(int baseWidth, int baseHeight, int padWidth, int padHeight) {
    }

    public void setFilter(LanSongFilter filter) {
        this.filter = filter;
    }

    public void setPadSize(int width, int height) {
    }

    public void render(int inputTexture) {
        outputTexture = inputTexture;
    }

    public int getOutputTexture() {
        return outputTexture;
    }

    public void release() {
    }
}
