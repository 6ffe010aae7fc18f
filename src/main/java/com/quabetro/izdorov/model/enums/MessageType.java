/*
 * Two message directions, INCOME and OUTCOME, with no extra data.
 */
package com.quabetro.izdorov.model.enums;

public enum MessageType {
    INCOME,
    OUTCOME
}
