/*
 * Collects the id and the date changes for one message update. Only setters exist, so the object
 * is built and sent, never read here.
 */
package com.quabetro.izdorov.model.dto.user;

import com.quabetro.izdorov.model.ext.DateEx;

/**
 * This user's side of a message update: the read and delete dates set as recipient, or the delete
 * date set as sender.
 */
public class UserForUpdate {

	private Long id;
	/**
	 * Dates left unset stay null, so one object can carry just the recipient change or just the
	 * sender change.
	 */
	private DateEx readDate;
	private DateEx recipientDeleteDate;
	private DateEx senderDeleteDate;

	public void setId(Long id) {
		this.id = id;
	}

	public void setReadDate(DateEx readDate) {
		this.readDate = readDate;
	}

	public void setRecipientDeleteDate(DateEx recipientDeleteDate) {
		this.recipientDeleteDate = recipientDeleteDate;
	}

	public void setSenderDeleteDate(DateEx senderDeleteDate) {
		this.senderDeleteDate = senderDeleteDate;
	}
}
