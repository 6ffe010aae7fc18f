/*
 * Immutable value object of three strings for one line of an energy value list; the constructor is
 * the only way to set them.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

/**
 * One row of the energy value list: the section title (a meal or the whole day), the name of the
 * value (calories, fats, ...) and its text. Not a table.
 */
public class Colories {

    private String title;
    private String name;
    private String value;

    /**
     * Arguments are kept as given; null values are not replaced.
     */
    public Colories(String title, String name, String value) {
        this.title = title;
        this.name = name;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
