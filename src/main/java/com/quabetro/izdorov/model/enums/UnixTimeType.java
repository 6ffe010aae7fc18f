/*
 * Tags timestamp kinds and groups them into class 1, the four data kinds, and class 2, the four
 * metadata kinds, read through getTypeClass().
 */
package com.quabetro.izdorov.model.enums;

public enum UnixTimeType {
    kUnixTimeTypeMedicationData(1),
    kUnixTimeTypeLabAnalysisData(1),
    kUnixTimeTypeOtherTestsData(1),
    kUnixTimeTypeSelfMeasurementsData(1),

    kUnixTimeTypeMedicationMetaData(2),
    kUnixTimeTypeLabAnalysisMetaData(2),
    kUnixTimeTypeOtherTestsMetaData(2),
    kUnixTimeTypeSelfMeasurementsMetaData(2);

    int typeClass;

    UnixTimeType(int typeClass) {
        this.typeClass = typeClass;
    }

    public int getTypeClass() {
        return typeClass;
    }
}
