/*
 * Four kinds of medicament entry update: UNIT, AMOUNT, CLARIFICATON and TIME_OF_DAY.
 */
package com.quabetro.izdorov.model.enums;

public enum MedicamentEntryUpdateType {
    UNIT,
    AMOUNT,
    CLARIFICATON,
    TIME_OF_DAY
}
