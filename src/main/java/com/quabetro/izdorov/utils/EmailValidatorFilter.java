/*
 * Checks an address against the pattern from the email_validator string resource, read once when
 * the class loads. matches() needs the whole text to fit the pattern, not just part of it, and the
 * pattern is recompiled on each call.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidatorFilter {
    
    private static final String pattern = HPApplication.getInstance().getResources().getString(R.string.email_validator);

    public static boolean filter(String text) {
	
	Pattern mPattern = Pattern.compile(pattern);

	Matcher matcher = mPattern.matcher(text);

	return matcher.matches();
	
    }


}
