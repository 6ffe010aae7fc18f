/*
 * Eleven info keys, starting with an unknown key and then one per section, ending with client and
 * expert profiles.
 */
package com.quabetro.izdorov.model.enums;

public enum InfoKeyID {
    kInfoKeyUnknownID,
    kInfoKeyActionsID,
    kInfoKeyMedicamentsID,
    kInfoKeyNutritionID,
    kInfoKeySelfMeasurementID,
    kInfoKeyLabTestsID,
    kInfoKeyOtherTestsID,
    kInfoKeyRecommendationsID,
    kInfoKeyMessagesID,
    kInfoKeyProfileClientID,
    kInfoKeyProfileExpertID
}
