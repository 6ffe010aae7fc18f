/*
 * A Gson exclusion strategy that leaves out any class or field carrying the Exclude annotation, in
 * both serialization and deserialization, wherever it is registered on a builder.
 */
package com.quabetro.izdorov.utils.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class DefaultExcludesStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> exClass) {
        return exClass.getAnnotation(Exclude.class) != null;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes exField) {
        return exField.getAnnotation(Exclude.class) != null;
    }
}
