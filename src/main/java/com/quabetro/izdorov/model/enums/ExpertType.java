/*
 * Two expert kinds: a single expert or a group.
 */
package com.quabetro.izdorov.model.enums;

public enum ExpertType {
    SINGLE,
    GROUP;
}
