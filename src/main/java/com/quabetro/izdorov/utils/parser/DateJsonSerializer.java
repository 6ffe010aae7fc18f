/*
 * Converts DateEx values to and from JSON strings for Gson using two SimpleDateFormat patterns
 * read from string resources at construction. On input, the shape of the string decides which
 * formatter parses it. On output, the date formatter is always used, and a null date becomes an
 * empty string.
 */
package com.quabetro.izdorov.utils.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.model.ext.DateEx;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateJsonSerializer implements JsonSerializer<DateEx>, JsonDeserializer<DateEx> {
	SimpleDateFormat formatter;
	SimpleDateFormat timeFormatter;
	String dateFormat;
	String timeFormat;
	
	public DateJsonSerializer() {
		// Both patterns are fetched from the ResourceManager singleton, so it must be able to
		// serve strings before Gson builds this adapter.
		dateFormat = ResourceManager.getInstance().getStringValue(R.string.format_date);
		timeFormat = ResourceManager.getInstance().getStringValue(R.string.format_time_type2);
		formatter = new SimpleDateFormat(dateFormat);		
		timeFormatter = new SimpleDateFormat(timeFormat);
	}

	@Override
	public DateEx deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		DateEx date = null;
		//"2011-10-08T10:38:15.470"
		Pattern pattern = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}");
		Matcher matcher = pattern.matcher(json.getAsString());
		try {
			// matches() needs the whole string to fit, so "2011-10-08T10:38:15.470" goes to
			// timeFormatter while anything else goes to formatter.
			if (matcher.matches()) {
				date = new DateEx(timeFormatter.parse(json.getAsString()).getTime());
			}
			else date = new DateEx(formatter.parse(json.getAsString()).getTime());
		} catch (ParseException e) {e.printStackTrace();}
		return date;
	}

	@Override
	public JsonElement serialize(DateEx src, Type typeOfSrc,
			JsonSerializationContext context) {
		return src == null ? new JsonPrimitive("") : new JsonPrimitive(formatter.format(src));
	}
}
