/*
 * Describes one file attached to an other test by id, stored name, name and active flag, all read
 * through getters.
 */
package com.quabetro.izdorov.model.dto.othertest;

/**
 * A file attached to an other test; the upload answer "WSOtherTestAttachedFileTO" gives its id and
 * generatedId.
 */
public class OtherTestAttachedFileTO {

	private Long id;
	/**
	 * Server-side name of the stored file.
	 */
	private String generatedId;
	private String name;
	/**
	 * Boxed, so null when absent.
	 */
	private Boolean active;

	public Long getId() {
		return id;
	}

	public String getGeneratedId() {
		return generatedId;
	}

	public String getName() {
		return name;
	}

	public Boolean getActive() {
		return active;
	}
}
