/*
 * Three dialog kinds, named for create, delete and change.
 */
package com.quabetro.izdorov.model.enums;

public enum DialogType {
    CREATE,
    DELETE,
    CHANGE
}
