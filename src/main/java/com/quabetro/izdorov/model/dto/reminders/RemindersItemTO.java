/*
 * Holds a reminder's name and description as strings, read only through getters.
 */
package com.quabetro.izdorov.model.dto.reminders;

/**
 * One reminder: its name and description.
 */
public class RemindersItemTO {

	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
