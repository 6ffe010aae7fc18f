/*
 * Ties a message to one sender and one recipient, together with the id of the link and the dates
 * on which the recipient read it or deleted it.
 */
package com.quabetro.izdorov.model.dto.message;

import com.quabetro.izdorov.model.dto.short_.ShortUserTO;
import com.quabetro.izdorov.model.ext.DateEx;

public class MessageLinkTO {
	
	private Long id;
	/**
	 * Sender and recipient both use ShortUserTO.
	 */
	private ShortUserTO sender;
	private ShortUserTO recipient;
	/**
	 * Stays null until setRecipientDeleteDate is called; nothing in this class derives it from
	 * readDate or any other field.
	 */
	private DateEx recipientDeleteDate;
	private DateEx readDate;

	public ShortUserTO getRecipient() {
		return recipient;
	}
	
	public void setRecipient(ShortUserTO recipient) {
		this.recipient = recipient;
	}
	
	public ShortUserTO getSender() {
		return sender;
	}
	
	public void setSender(ShortUserTO sender) {
		this.sender = sender;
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
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

}
