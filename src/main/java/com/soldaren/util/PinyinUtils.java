/*
 * Converts one character to Latin letters with ICU's Han-Latin then Latin-ASCII transliteration,
 * built once lazily under the class lock; ASCII input and empty results return the character
 * unchanged.
 */
package com.soldaren.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音, 用于按首字母排序和索引; 非汉字原样返回
 */
public class PinyinUtils {
	private static Transliterator transliterator = null;

	public static synchronized String getPinyin(char c) {
		if (c < 0x80) {
			return String.valueOf(c);
		}
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		String pinyin = transliterator.transliterate(String.valueOf(c));
		if (pinyin == null || pinyin.length() == 0) {
			return String.valueOf(c);
		}
		return pinyin;
	}
}
