/*
 * Orders strings so that ASCII letters compare case-insensitively first and all other characters
 * compare by their pinyin from PinyinUtils. It also offers ASCII letter and digit tests and an
 * array join. compareTo and compareToIgnoreCase settle null and equal inputs themselves, then both
 * delegate to compareStrings. compareStrings walks the common prefix and falls back to the length
 * difference.
 */
package com.soldaren.util;

public class StringUtil {
	
	// 字符串比较，非字母字符按拼音比较
	public static int compareTo(String str1, String str2) {
		// null sorts before any string, and an empty string sorts before any non-empty one.
		int rs = 0;
		if (str1 == null && str2 == null) {
			return 0;
		}
		if (str1 == null) {
			return -1;
		}
		if (str2 == null) {
			return 1;
		}
		if(str1.equals(str2)) {
			return 0;
		}
		
		if (str1.length() == 0) {
			return -1;
		}
		
		if (str2.length() == 0) {
			return 1;
		}

		rs = compareStrings(str1, str2);

		return rs;
	}
	
	// 字符串忽略大小写比较
	public static int compareToIgnoreCase(String str1, String str2) {
		int rs = 0;
		if (str1 == null && str2 == null) {
			return 0;
		}
		if (str1 == null) {
			return -1;
		}
		if (str2 == null) {
			return 1;
		}
		if(str1.equals(str2)) {
			return 0;
		}

		// Both strings are lowercased first, so the uppercase-first tie-break inside
		// compareStrings never decides between ASCII letters here.
		rs = compareStrings(str1.toLowerCase(), str2.toLowerCase());

		return rs;
	}
	
	// 是否字母
	public static boolean isLetter(int c) {
		// Covers ASCII A-Z (65-90) and a-z (97-122) only.
		return (c >= 65 && c <= 90) || (c >= 97 && c <= 122);
	}
	
	// 是否数字
	public static boolean isDigit(int c) {
		return (c >= 48 && c <= 57);
	}
	
	// 取出字符串特定位置的值，进行比较
	private static int compareStrings(String str1, String str2) {
		int minLength = Math.min(str1.length(), str2.length());
		int t = 0;
		for (int i = 0; i < minLength; i++) {
			char a = str1.charAt(i);
			char b = str2.charAt(i);
			// if a and b are both letters, only compare ascii
			if (isLetter(a) && isLetter(b)) {
				t = Character.toLowerCase(a) - Character.toLowerCase(b);
				if (t == 0) {
					t = a - b;
				}
			} else if (isLetter(a)) {
				// A letter against a non-letter is compared with the first character of the
				// non-letter's pinyin. On a tie the non-letter sorts first; if that pinyin does
				// not start with a letter, the letter sorts first.
				char bb = PinyinUtils.getPinyin(b).charAt(0);
				if (isLetter(bb)) {
					t = Character.toLowerCase(a) - Character.toLowerCase(bb);
					if (t == 0) {
						t = 1;
					}
				} else {
					t = -1;
				}
			} else if (isLetter(b)) {
				char aa = PinyinUtils.getPinyin(a).charAt(0);
				if (isLetter(aa)) {
					t = Character.toLowerCase(aa) - Character.toLowerCase(b);
					if (t == 0) {
						t = -1;
					}
				} else {
					t = 1;
				}
				
			} else {
				// if neither a nor b is a letter, compare pinyin
				String pa = PinyinUtils.getPinyin(a);
				String pb = PinyinUtils.getPinyin(b);
				
				int minPinyinLength = Math.min(pa.length(), pb.length());
				for (int j=0; j< minPinyinLength; j++) {
					char aa = pa.charAt(j), bb = pb.charAt(j);
					if (isLetter(aa) && isLetter(bb)) {
						t = Character.toLowerCase(aa) - Character.toLowerCase(bb);
						if (t == 0) {
							t = aa - bb;
						}
					} else if (isLetter(aa)) {
						t = -1;
					} else if (isLetter(bb)) {
						t = 1;
					} else {
						t = aa - bb;
					}
					
					if (t != 0) {
						break;
					}
				}
				
				if (t == 0) {
					t = pa.length() - pb.length();
				}
			}
			if (t != 0) {
				return t;
			}
		}
		// When the whole common prefix is equal, the shorter string sorts first, e.g. "ab" before
		// "abc".
		return t == 0 ? str1.length() - str2.length() : t;
	}
	
	//字符串数组拼接
	public static String join(Object[] list, String delimiter){
        // A null or empty array gives null rather than an empty string.
        if (list == null || list.length == 0){
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<list.length; i++){
            sb.append(list[i].toString());
            // The delimiter goes only between elements: ["a","b","c"] with "," gives "a,b,c".
            if (i < list.length -1) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }
}
