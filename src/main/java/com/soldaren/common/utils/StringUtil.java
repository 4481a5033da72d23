/*
 * Static string helpers for emptiness, URL prefixes, trimmed equality, JSON detection, edit
 * distance and near-duplicate detection, file suffixes and stripping blanks and punctuation. The
 * methods do not depend on one another except that checkCommentRepeat relies on calcEditDistance
 * and isEmpty. Null inputs yield false or a length in most methods, but removeSuffix and
 * despecialCharacter expect a non-null argument.
 */
package com.soldaren.common.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

	/**
	 * 判断字符串是否为 null 或长度为 0
	 *
	 * @param str 待校验字符串
	 * @return {@code true}: null 或长度为 0<br>{@code false}: 不为 null 且长度大于 0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * <pre>
	 *     desc  : 判断字符串是否为 URL
	 * </pre>
	 *
	 * @param urlStr 字符串
	 * @return {@code true}: 是<br>{@code false}: 否
	 */
	public static boolean isUrl(String urlStr) {
		if (urlStr == null) {
			return false;
		}
		return urlStr.startsWith("http") || urlStr.startsWith("ftp") || urlStr.startsWith("rtsp") || urlStr.startsWith("mms");
	}

	public static boolean equals(final String str1, final String str2) {
		// Either argument being null gives false, even when both are null; otherwise surrounding
		// whitespace is ignored, so " ab" equals "ab ".
		if (str1 == null || str2 == null) return false;
		return str1.trim().equals(str2.trim());
	}

	public static boolean equalsIgnoreCase(final String str1, final String str2) {
		if (str1 == null || str2 == null) return false;
		return str1.trim().equalsIgnoreCase(str2.trim());
	}

	public static boolean contains(String str, String charSequence) {
		if (str == null || charSequence == null) return false;
		return str.contains(charSequence);
	}

	/**
	 * Returns true if the text parses as a JSON object, otherwise tries it as a JSON array; only
	 * when both parses fail is it false.
	 */
	public static boolean isJsonStr(String myStr){
		try {
			JSONObject jsonStr= new JSONObject(myStr);
			return true;
		} catch (Exception e) {
			try {
				JSONArray jsonStr= new JSONArray(myStr);
				return true;
			} catch (JSONException ex) {
				return false;
			}
		}

	}

	/**
	 * Levenshtein distance by dynamic programming: edits[i][j] is the fewest single-character
	 * inserts, deletes or substitutions turning the first i chars of str1 into the first j of
	 * str2. When str1 is null or empty, str2 must be non-null because its length is returned; for
	 * example "kitten" to "sitting" gives 3 (two substitutions, one insert).
	 */
	public static int  calcEditDistance(String str1, String str2) {
		if (StringUtil.isEmpty(str1))
			return str2.length();
		if (StringUtil.isEmpty(str2))
			return str1.length();
		int[][] edits = new int[str1.length()+1][str2.length()+1];
		for (int i = 0; i <= str1.length(); i++) {
			edits[i][0] = i;
		}
		for (int j = 0; j <= str2.length(); j++) {
			edits[0][j] = j;
		}

		for (int i = 1; i <= str1.length(); i++) {
			for (int j = 1; j <= str2.length(); j++) {
				// Cost of reaching this cell by a delete or an insert; the diagonal case below may
				// lower it.
				edits[i][j] = Math.min(edits[i-1][j], edits[i][j-1]) + 1;
				if (str1.charAt(i-1) == str2.charAt(j-1)) {
					// Matching characters carry the diagonal value over at no cost.
					edits[i][j] = Math.min(edits[i][j], edits[i-1][j-1]);
				} else {
					edits[i][j] = Math.min(edits[i][j], edits[i-1][j-1] + 1);
				}
			}
		}
		return edits[str1.length()][str2.length()];
	}

	/**
	 * 判断是否有相同item。
	 */
	public static boolean checkCommentRepeat(List<String> strSet, String newStr) {
		// New text shorter than 8 characters is never compared nor remembered; longer text counts
		// as a repeat when it lies within 4 edits of any stored entry, e.g. "great movie!!"
		// against "great movie!" is distance 1.
		final int MIN_EDIT_DISTANCE = 5;
		final int MIN_LEN_CHECK_REPEAT = 8;
		if (StringUtil.isEmpty(newStr))
			return false;
		if (newStr.length() >= MIN_LEN_CHECK_REPEAT) {
			for (String str : strSet) {
				int distance = StringUtil.calcEditDistance(str, newStr);
				if (distance < MIN_EDIT_DISTANCE) {
					return true;
				}
			}
			// Only unique long text is appended, so strSet must be a mutable list and grows as a
			// side effect of the check.
			strSet.add(newStr);
		}
		return false;
	}

	public static String removeSuffix(String fileName) {
		int lastIndex = fileName.lastIndexOf(".");
		// Requiring an index above 0 keeps names that start with their only dot, such as
		// ".gitignore", unchanged; "a.tar.gz" becomes "a.tar".
		if (lastIndex > 0) {
            return fileName.substring(0, lastIndex);
        }
        return fileName;
	}

	/**
	 * 清除字符串中的空白和标点符号
	 */
	public static String despecialCharacter(String str) {
		// Removes POSIX blanks (space and tab) and ASCII punctuation, so "a, b!" becomes "ab";
		// newlines and non-ASCII punctuation stay.
		return str.replaceAll("[\\p{Blank}|\\p{Punct}]*", "");
	}
}
