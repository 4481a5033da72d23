/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class FilterLibrary {
    public enum FilterType {
        NONE, BEAUTIFUL, AMARO, RISE, HUDSON, XPROII, SIERRA, LOMOFI, EARLYBIRD, SUTRO, TOASTER, BRANNAN,
        INKWELL, WALDEN, HEFE, VALENCIA, NASHVILLE, IF1977, LORDKELVIN, VIGNETTE, HAZE, PINCH_DISTORTION,
        STRETCH_DISTORTION, BULGE_DISTORTION, LanSongBLUR, SWIRL, POSTERIZE, SEPIA, HIGHLIGHT_SHADOW,
        MONOCHROME, HUE, GAMMA, FALSE_COLOR, LEVELS_FILTER_MIN, LOOKUP_AMATORKA, CGA_COLORSPACE, HALFTONE,
        GRAYSCALE, CONTRAST, EMBOSS, THREE_X_THREE_CONVOLUTION, LAPLACIAN, TOON;

        public String getName() {
            return name();
        }
    }

    /**
     * @return null for NONE or null, else a filter object of that type (no shader runs here).
     */
    public static LanSongFilter getFilterObject(Context context, FilterType type) {
        if (type == null || type == FilterType.NONE) {
            return null;
        }
        return new LanSongFilter(type.name());
    }
}
