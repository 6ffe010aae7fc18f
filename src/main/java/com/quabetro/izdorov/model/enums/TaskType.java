/*
 * Eight task categories, with kTaskTypeUnknown first so its ordinal is 0.
 */
package com.quabetro.izdorov.model.enums;

public enum TaskType {
    kTaskTypeUnknown,
    kTaskTypeAction,
    kTaskTypeMedication,
    kTaskTypeNutrition,
    kTaskTypeRecommendation,
    kTaskTypeLabAnalysis,
    kTaskTypeLabOtherTests,
    kTaskTypeSelfMeasurements,
}
