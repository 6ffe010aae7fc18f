/*
 * Two edit states, D and S, each holding the English label that getDescription returns.
 */
package com.quabetro.izdorov.model.enums;

public enum EditStatus {
    D("Draft"),
    S("Sent to Client");

    private String description;

    public String getDescription() {
        return description;
    }

    EditStatus(String description) {
        this.description = description;
    }
}
