/*
 * Plain string helpers: Levenshtein edit distance, near-duplicate text detection built on it,
 * null-tolerant comparisons, and JSON, URL-prefix and file-extension checks.
 */
package com.soldaren.wallpaper.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	public static int calcEditDistance(String str1, String str2) {
		// 首先判断两个字符串是否为空
		if (isEmpty(str1)) {
			return str2.length();
		}
		if (isEmpty(str2)) {
			return str1.length();
		}

		// 动态规划
		int length1 = str1.length();
		int length2 = str2.length();
		// 二维数组,表示编辑距离
		int[][] val = new int[length1+1][length2+1];

		// Row 0 and column 0 cost i deletions or j insertions to reach an empty prefix.
		for(int i=0; i<length1+1; i++) {
			val[i][0] = i;
		}
		for(int j=0; j<length2+1; j++) {
			val[0][j] = j;
		}
		for(int i=1; i<length1+1; i++) {
			for(int j=1; j<length2+1; j++) {
				// Deletion or insertion costs one more than its neighbour; a diagonal move is free
				// on equal chars, else one. "cat" vs "cut" gives 1.
				val[i][j] = Math.min(val[i-1][j], val[i][j-1]) + 1;
				if(str1.charAt(i-1) == str2.charAt(j-1)) {
					val[i][j] = Math.min(val[i][j], val[i-1][j-1]);
				} else {
					val[i][j] = Math.min(val[i][j],val[i-1][j-1] + 1);
				}
			}
		}
		return val[length1][length2];
	}

	// 判断str是否与arr中的字符串重复，编辑距离小于5认为是重复的，返回true，不重复，加入到arr中，返回false
	public static boolean checkCommentRepeat(List<String> arr, String str) {
		// Empty text or text under 8 chars is never a repeat and is not recorded.
		if(StringUtils.isEmpty(str) || str.length() < 8) {
			return false;
		}

		for(String str1:arr) {
			// Any stored string within distance 4 counts as a repeat. Otherwise str is appended,
			// so arr must be mutable.
			if(StringUtils.calcEditDistance(str1, str) < 5) {
				return true;
			}
		}
		arr.add(str);
		return false;
	}

	public static boolean contains(String str, String seq) {
		return str != null && seq != null && str.contains(seq);
	}

	/**
	 * 去除空白字符和标点符号
	 */
	public static String despecialCharacter(String str) {
		// Removes spaces, tabs, ASCII punctuation and the literal '|' that sits inside the class.
		return str.replaceAll("[\\p{Blank}|\\p{Punct}]*", "");
	}

	public static boolean equals(String str1, String str2) {
		if (str1 != null && str2 != null) {
			// Compares after trimming; if either side is null the result is false, even when both
			// are.
			return str1.trim().equals(str2.trim());
		}
		return false;
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 != null && str2 != null) {
			return str1.trim().equalsIgnoreCase(str2.trim());
		}
		return false;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
	/**
	 * Parses as an object first, then as an array.
	 */
	public static boolean isJsonStr(String str) {
		boolean isJson = false;
		try {
			JSONObject jsonObj = new JSONObject(str);
			isJson = true;
		} catch (Exception e) {
		
		}
		if(!isJson) {
			try {
				JSONArray jsonArr = new JSONArray(str);
				isJson = true;
			} catch (JSONException e) {
				isJson = false;
			}
		}
		return isJson;
	}

	public static boolean isUrl(String str) {
		boolean isUrl = false;
		// Only the prefix is checked, so "httpfoo" passes.
		if (str != null && (str.startsWith("http") || str.startsWith("ftp") || str.startsWith("rtsp") || str.startsWith("mms"))) {
			isUrl = true;
		}
		return isUrl;
	}
	
	public static String removeSuffix(String path) {
		String fetchNameString = null;
		fetchNameString = path;
		int endIndex = path.lastIndexOf("."); 
		// Requiring an index above 0 keeps ".nomedia" whole; "a.b.jpg" becomes "a.b".
		if (endIndex > 0) {
			fetchNameString = path.substring(0, endIndex);
		}
		return fetchNameString;

	}
}
