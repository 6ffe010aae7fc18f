/*
 * Two sort directions, ASC for ascending and DESC for descending.
 */
package com.quabetro.izdorov.model.enums;

public enum OrderByDirection {
    ASC,
    DESC
}
