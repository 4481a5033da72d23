/*
 * An alpha pixel filter that adds nothing and inherits all behavior from PixelFilterBase.
 */
package com.lansosdk.box;

public class LanSongAlphaPixelFilter extends PixelFilterBase {
}
