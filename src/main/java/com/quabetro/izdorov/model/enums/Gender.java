/*
 * Plain enum with no fields or methods beyond those Java provides.
 */
package com.quabetro.izdorov.model.enums;

/**
 * Gender a lab analysis group applies to; BOTH means either.
 */
public enum Gender {
    M,
    F,
    BOTH
}
