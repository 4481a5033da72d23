/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.LanSongFilter;

public class LanSongGaussianBlurFilter extends LanSongFilter {
    private final LanSongFilter blurWidth = new LanSongFilter();
    private final LanSongFilter blurHeight = new LanSongFilter();

    public LanSongFilter getBlurWidth() {
        return blurWidth;
    }

    public LanSongFilter getBlurHeight() {
        return blurHeight;
    }
}
