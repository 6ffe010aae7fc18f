/*
 * A Gson exclusion strategy that skips fields or classes annotated with Exclude2;
 * JsonUtil.applyStrategy(2) adds it alongside the default Exclude rule.
 */
package com.quabetro.izdorov.utils.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class ExcludeStrategy2 implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> exClass) {
        return exClass.getAnnotation(Exclude2.class) != null;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes exField) {
        return exField.getAnnotation(Exclude2.class) != null;
    }
}
