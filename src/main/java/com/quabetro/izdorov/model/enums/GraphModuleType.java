/*
 * Five graph module kinds, ACTIONS through PROFILE, with no extra data.
 */
package com.quabetro.izdorov.model.enums;

public enum GraphModuleType {
    ACTIONS,
    MADICATIONS,
    SELF_MEASUREMENT,
    LAB_ANALYSIS,
    PROFILE;
}
