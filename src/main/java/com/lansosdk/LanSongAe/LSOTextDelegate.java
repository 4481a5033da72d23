/*
 * Keeps a map from template text to replacement text; getText returns the mapped text, or the
 * input itself when nothing was set.
 */
package com.lansosdk.LanSongAe;

import java.util.HashMap;
import java.util.Map;

/**
 * 文字替换表: 绘制时把模板中的文字换成设置的文字.
 */
public class LSOTextDelegate {
    private final Map<String, String> replacements = new HashMap<>();

    public void setText(String input, String output) {
        replacements.put(input, output);
    }

    public String getText(String input) {
        String text = replacements.get(input);
        // Setting a replacement to null also falls back to the original text, since a null value
        // looks the same as a missing key.
        return text != null ? text : input;
    }
}
