package com.quabetro.izdorov.model.enums;

/**
 * Ordinal gives 0, 1, 2 as the comments say, so reordering changes the stored numbers.
 */
public enum Priority {
    LOW,    // 0 – low priority,
    MIDDLE, // 1 – middle priority and
    HIGH    // 2 – high priority.
}
