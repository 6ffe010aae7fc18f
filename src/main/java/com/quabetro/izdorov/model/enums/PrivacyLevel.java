/*
 * A single privacy level, PR, whose description is the English word "Private".
 */
package com.quabetro.izdorov.model.enums;

public enum PrivacyLevel {
    PR("Private");

    private String description;

    public String getDescription() {
        return description;
    }

    PrivacyLevel(String description) {
        this.description = description;
    }
}
