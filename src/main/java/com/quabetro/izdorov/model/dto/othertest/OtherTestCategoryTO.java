/*
 * Describes one other-test category by id, name and a boxed active flag that may be null.
 */
package com.quabetro.izdorov.model.dto.othertest;

/**
 * A category of other tests.
 */
public class OtherTestCategoryTO {

	private Long id;
	private String name;
	private Boolean active;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Boolean getActive() {
		return active;
	}
}
