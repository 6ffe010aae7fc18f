/*
 * Converts TimeEx values to and from JSON strings for Gson with a single SimpleDateFormat built
 * from the format_time resource, so reading and writing use the same pattern.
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
import com.quabetro.izdorov.model.ext.TimeEx;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeJsonSerializer implements JsonSerializer<TimeEx>, JsonDeserializer<TimeEx> {
	SimpleDateFormat formatter;
	String timeFormat;
	
	public TimeJsonSerializer() {
		timeFormat = ResourceManager.getInstance().getStringValue(R.string.format_time);
		formatter = new SimpleDateFormat(timeFormat);		
	}
	@Override
	public TimeEx deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		TimeEx time = null;
		try {
			time = new TimeEx(formatter.parse(json.getAsString()).getTime());
		} catch (ParseException e) {}
		return time;
	}

	@Override
	public JsonElement serialize(TimeEx src, Type typeOfSrc,
			JsonSerializationContext context) {
		// A null TimeEx is written as an empty JSON string, not as JSON null.
		return src == null ? new JsonPrimitive("") : new JsonPrimitive(formatter.format(src));
	}
}
