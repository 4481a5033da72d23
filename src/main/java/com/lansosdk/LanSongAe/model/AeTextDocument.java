/*
 * Holds one parsed text value: its string, font name, size and packed ARGB color.
 */
package com.lansosdk.LanSongAe.model;

/**
 * AE 文字图层的一段文字 (json 中 t.d.k[].s).
 */
public class AeTextDocument {
    public String text;
    public String fontName;
    public float size;
    public int color;

    public AeTextDocument(String text, String fontName, float size, int color) {
        this.text = text;
        this.fontName = fontName;
        this.size = size;
        this.color = color;
    }
}
