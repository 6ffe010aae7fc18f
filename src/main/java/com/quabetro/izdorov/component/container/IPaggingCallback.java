/*
 * Receives a new integer value for a type, with a flag marking whether it is the default.
 */
package com.quabetro.izdorov.component.container;

public interface IPaggingCallback {
    void onValueChanged(int type, int currentValue, Boolean isDefaultValue);
}
