/*
 * A runtime field marker read by DefaultExcludesStrategy so that Gson skips the annotated field.
 */
package com.quabetro.izdorov.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Exclude {
}
