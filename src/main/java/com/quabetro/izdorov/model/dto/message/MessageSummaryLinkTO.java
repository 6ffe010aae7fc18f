/*
 * Holds the same link data as MessageLinkTO, minus the sender: an id, the recipient, and the dates
 * on which the recipient read or deleted the message.
 */
package com.quabetro.izdorov.model.dto.message;

import com.quabetro.izdorov.model.dto.short_.ShortUserTO;
import com.quabetro.izdorov.model.ext.DateEx;

public class MessageSummaryLinkTO {

	private Long id;
	private ShortUserTO recipient;
	/**
	 * Both dates are null until their setters run; no field here is filled from another.
	 */
	private DateEx recipientDeleteDate;
	private DateEx readDate;
	
	public ShortUserTO getRecipient() {
		return recipient;
	}
	
	public void setRecipient(ShortUserTO recipient) {
		this.recipient = recipient;
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public DateEx getRecipientDeleteDate() {
		return recipientDeleteDate;
	}
	
	public void setRecipientDeleteDate(DateEx recipientDeleteDate) {
		this.recipientDeleteDate = recipientDeleteDate;
	}
	
	public DateEx getReadDate() {
		return readDate;
	}
	
	public void setReadDate(DateEx readDate) {
		this.readDate = readDate;
	}
}
