/*
 * An alpha white filter that adds nothing and inherits all behavior from WhiteFilterBase.
 */
package com.lansosdk.box;

public class LanSongAlphaWhiteFilter extends WhiteFilterBase {
}
