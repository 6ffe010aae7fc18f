/*
 * Reports whether pattern occurs in text, trying only the first place where pattern's first
 * character appears. For example, "ab" in "aab" gives false, since the mismatch after "a" ends the
 * scan. For one-character strings it is plain equality.
 */
package com.quabetro.izdorov.utils.ListUtils;

public class StringMatcher {

	public static boolean match(String text, String pattern) {
		if (text == null || pattern == null) return false;
		
		// Guards against an empty text reaching charAt. An empty pattern matches any text.
		if (pattern.length() > text.length()) return false;
		if (pattern.length() == 0) return true;
		
		int index1 = 0;
		int index2 = 0;
		
		while (true) {
			if (pattern.charAt(index2) != text.charAt(index1)) {
				if (index2 > 0)
					break;
				else index1++;
			} else {
				index1++;
				index2++;
			}
			if (!(index1 < text.length() && index2 < pattern.length())) break;
		}
		
		if (index2 == pattern.length())
			return true;
		else return false;
	}

}
