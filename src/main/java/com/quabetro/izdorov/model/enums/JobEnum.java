/*
 * Declares an enum with no constants, so it has no values at all.
 */
package com.quabetro.izdorov.model.enums;

public enum JobEnum {
    ;
}
