/*
 * Emoticon names indexed from 0; the name at index i belongs to image file i+1, so the first name
 * pairs with 1.png.
 */
package com.belrolia.mengliao.timchat.utils;

/**
 * 表情的文字名称，第i个对应assets/emoticon/(i+1).png
 */
public class EmoticonUtil {

    public static final String[] emoticonData = {
            "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]",
            "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]",
            "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]", "[偷笑]",
    };
}
