/*
 * A Gson exclusion strategy that skips fields or classes annotated with Exclude1;
 * JsonUtil.applyStrategy(1) adds it alongside the default Exclude rule.
 */
package com.quabetro.izdorov.utils.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class ExcludeStrategy1 implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> exClass) {
        return exClass.getAnnotation(Exclude1.class) != null;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes exField) {
        return exField.getAnnotation(Exclude1.class) != null;
    }
}
