/*
 * Pairs an option id with the text shown for it, both read only through getters.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

/**
 * One option value of a health program parameter; its name is the value text.
 */
public class HealthProgramParameterOptionTO {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
