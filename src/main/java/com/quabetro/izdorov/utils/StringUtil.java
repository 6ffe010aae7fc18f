/*
 * String helpers; removeInvalidSymbols strips everything but the digits and one leading minus from
 * text before it is parsed as a number.
 */
package com.quabetro.izdorov.utils;

public class StringUtil {

	/**
	 * Keeps only what makes up an integer: the digits and a leading minus sign. Quotes, whitespace
	 * and line breaks around an id sent as plain text are dropped, so "\"123\"\n" gives "123". With
	 * no digits left the result is empty, and Long.valueOf then throws NumberFormatException.
	 */
	public static String removeInvalidSymbols(String value) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A minus counts only before any kept character, so "1-2" gives "12".
			if (Character.isDigit(c) || (c == '-' && result.length() == 0)) {
				result.append(c);
			}
		}
		return result.toString();
	}

}
