/*
 * Holds a user's id with first, last and father names, read only through getters; any of them may
 * be null.
 */
package com.quabetro.izdorov.model.dto.short_;

/**
 * Sender or recipient of a message.
 */
public class ShortUserTO {

	private Long id;
	private String firstName;
	private String lastName;
	private String fatherName;

	public Long getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFatherName() {
		return fatherName;
	}
}
