/*
 * Three sync states with no data: not synced, sync running, and synced.
 */
package com.quabetro.izdorov.model.enums;

public enum SyncStatus {
    NOT_SYNC,
    IN_PROGRESS,
    SYNC
}
