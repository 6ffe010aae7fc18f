/*
 * Single-constant enum whose only value is CLARIFICATION.
 */
package com.quabetro.izdorov.model.enums;

public enum UserActionUpdateType {
    CLARIFICATION
}
