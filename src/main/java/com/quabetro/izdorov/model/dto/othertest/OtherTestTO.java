/*
 * Carries one other test with its metadata and attached files. Setters fill typeId, title,
 * description and date for sending, while id, active and attachedFiles are read-only.
 */
package com.quabetro.izdorov.model.dto.othertest;

import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

/**
 * An other test (examination) with its attached files. Sent as "WSOtherTestTO" with date,
 * description, title and typeId only; the answer to a create carries the new id.
 */
public class OtherTestTO {

	/**
	 * Has no setter, so a test built here has a null id until a create answer supplies one.
	 */
	private Long id;
	private Long typeId;
	private String title;
	private String description;
	/**
	 * Uses the project's DateEx rather than java.util.Date, with both a getter and a setter.
	 */
	private DateEx date;
	/**
	 * A boxed, read-only flag that is null when absent.
	 */
	private Boolean active;
	/**
	 * Null or empty when nothing is attached.
	 */
	private List<OtherTestAttachedFileTO> attachedFiles;

	public Long getId() {
		return id;
	}

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DateEx getDate() {
		return date;
	}

	public void setDate(DateEx date) {
		this.date = date;
	}

	public Boolean getActive() {
		return active;
	}

	public List<OtherTestAttachedFileTO> getAttachedFiles() {
		return attachedFiles;
	}
}
