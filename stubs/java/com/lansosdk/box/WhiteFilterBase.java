/*
 * Stands in for the native video SDK (LanSong): the GPU filter this class is in the SDK runs a
 * shader that is not available here; it keeps only what its callers use.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class WhiteFilterBase extends LanSongFilter {
}
