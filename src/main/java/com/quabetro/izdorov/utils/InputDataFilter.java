/*
 * Android InputFilter for numeric text fields: it rebuilds the text as it would be after the edit
 * and refuses the edit when the part before or after the point is too long.
 */
package com.quabetro.izdorov.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a decimal number field to a number of digits before and after the point. An edit that
 * would go over either limit is refused; a leading minus sign is allowed.
 */
public class InputDataFilter implements InputFilter {

	private int maxIntegerDigits;
	private int maxFractionDigits;

	public InputDataFilter(int maxIntegerDigits, int maxFractionDigits) {
		this.maxIntegerDigits = maxIntegerDigits;
		this.maxFractionDigits = maxFractionDigits;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The check runs on the whole resulting text, not only the inserted part, so typing,
		// pasting and deleting are judged alike; e.g. with limits 3 and 2, typing 5 right after
		// the point of 12.34 gives 12.534, which is refused.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.startsWith("-")) {
			result = result.substring(1);
		}
		int point = result.indexOf('.');
		String integerPart = point >= 0 ? result.substring(0, point) : result;
		String fractionPart = point >= 0 ? result.substring(point + 1) : "";
		if (integerPart.length() > maxIntegerDigits || fractionPart.length() > maxFractionDigits) {
			return "";
		}
		// null keeps the edit as it is
		return null;
	}

}
