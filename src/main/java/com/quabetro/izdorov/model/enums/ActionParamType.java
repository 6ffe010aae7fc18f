/*
 * Two parameter kinds, C and I, each holding the English label that getDescription returns.
 */
package com.quabetro.izdorov.model.enums;

public enum ActionParamType {

    C("Common"),
    I("Individual");


    public String getDescription() {
        return description;
    }

    private String description;

    ActionParamType(String description){

        this.description = description;
    }

}
