/*
 * Builds Gson instances from shared static builders. Two lazily configured variants differ only in
 * whether nulls are written, and a strategy-numbered variant adds one extra exclusion annotation.
 * Each call creates a fresh Gson from the current builder state.
 */
package com.quabetro.izdorov.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.model.ext.TimeEx;
import com.quabetro.izdorov.utils.parser.DateJsonSerializer;
import com.quabetro.izdorov.utils.parser.TimeJsonSerializer;

public class JsonUtil {

    public static GsonBuilder gsonBuilder;

    public static GsonBuilder gsonBuilderNullable;

    /**
     * Configures gsonBuilder on first use with null output, the DateEx and TimeEx serializers and
     * the Exclude rule. Later calls reuse whatever gsonBuilder holds, including a builder left
     * behind by applyStrategy.
     */
    public static Gson getBuilder() {
        if (gsonBuilder == null) {
            gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeNulls();
            gsonBuilder.registerTypeAdapter(DateEx.class, new DateJsonSerializer());
            gsonBuilder.registerTypeAdapter(TimeEx.class, new TimeJsonSerializer());
            gsonBuilder.setExclusionStrategies(new DefaultExcludesStrategy());
        }
        return gsonBuilder.create();
    }


    /**
     * Uses the same configuration without serializeNulls, so null fields are omitted from the
     * JSON.
     */
    public static Gson getBuilderNullable() {
        if (gsonBuilderNullable == null) {
            gsonBuilderNullable = new GsonBuilder();
            gsonBuilderNullable.registerTypeAdapter(DateEx.class, new DateJsonSerializer());
            gsonBuilderNullable.registerTypeAdapter(TimeEx.class, new TimeJsonSerializer());
            gsonBuilderNullable.setExclusionStrategies(new DefaultExcludesStrategy());
        }
        return gsonBuilderNullable.create();
    }

    /**
     * Replaces the shared gsonBuilder with one that has no date or time serializers. Because
     * setExclusionStrategies accumulates, strategy 2 skips fields marked Exclude or Exclude2. Any
     * number other than 1 to 3 keeps only the Exclude rule.
     */
    public static Gson applyStrategy(int strategy) {
        gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        gsonBuilder.setExclusionStrategies(new DefaultExcludesStrategy());

        switch (strategy) {
            case 1:
                gsonBuilder.setExclusionStrategies(new ExcludeStrategy1());
                break;
            case 2:
                gsonBuilder.setExclusionStrategies(new ExcludeStrategy2());
                break;
            case 3:
                gsonBuilder.setExclusionStrategies(new ExcludeStrategy3());
                break;
            default:
                break;
        }
        return gsonBuilder.create();
    }

}
