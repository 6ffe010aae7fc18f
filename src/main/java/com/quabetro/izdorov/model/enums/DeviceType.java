/*
 * Two device kinds: one for actions, one for self-measurement.
 */
package com.quabetro.izdorov.model.enums;

public enum DeviceType {
    Action,
    SelfMeasurement
}
