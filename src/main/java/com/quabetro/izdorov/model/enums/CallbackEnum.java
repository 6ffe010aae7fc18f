/*
 * Twelve plain constants, ACTION through LAB_ANALYSIS, naming app sections without extra data.
 */
package com.quabetro.izdorov.model.enums;

public enum CallbackEnum {
    ACTION,
    MEDICATION,
    NUTRITION,
    RECOMMENDATION,
    PROFILE,
    PROGRAM_FOR_TODAY,
    MAIN_ACTIVITY,
    MESSAGE,
    CHANGES,
    SELF_MEASUREMENTS,
    OTHER_TESTS,
    LAB_ANALYSIS
}
