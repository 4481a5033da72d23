/*
 * Callback that supplies a Typeface for a font family name.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Typeface;

/**
 * 按字体名取字体.
 */
public interface OnLSOFontAssetListener {
    Typeface onFontAsset(String fontFamily);
}
