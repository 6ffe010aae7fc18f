/*
 * Three units for a period length: year, month and day.
 */
package com.quabetro.izdorov.model.enums;

public enum PeriodUnit {
    YEAR,
    MONTH,
    DAY
}
