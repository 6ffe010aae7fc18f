/*
 * A runtime field marker read by ExcludeStrategy1, letting JsonUtil.applyStrategy(1) skip
 * annotated fields.
 */
package com.quabetro.izdorov.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Exclude1 {
}
