/*
 * Takes the fields of a new item through setters only; the class has no getters, so nothing in it
 * reads the values back.
 */
package com.quabetro.izdorov.model.dto;

/**
 * A user-created catalogue item (medicament, food or action) sent as "RSMetaItemTO"; the server
 * answers with the new id.
 */
public class MetaItemTO {

    private String name;

    /**
     * Boxed, so an id left unset stays null rather than 0.
     */
    private Long categoryId;

    /**
     * Set for actions of a nested category only; stays null otherwise.
     */
    private Long groupId;

    private Long unitId;

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }
}
