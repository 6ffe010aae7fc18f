/*
 * Marks a list row as either a separator or an item.
 */
package com.quabetro.izdorov.model.enums;

public enum ListSectionType {
    Separator,
    Item;
}
