/*
 * Splits the not-synced case into NEW and UPDATED variants; SYNC comes first and has ordinal 0.
 */
package com.quabetro.izdorov.model.enums;

public enum SyncStatusEx {
    SYNC,
    NOT_SYNC_NEW,
    NOT_SYNC_UPDATED
}
