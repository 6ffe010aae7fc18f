/*
 * Carries a message id, the date its sender deleted it and its message links as a bare bean.
 */
package com.quabetro.izdorov.model.dto.short_;

import com.quabetro.izdorov.model.dto.message.MessageLinkTO;

import java.util.Date;
import java.util.List;

public class ShortMessageTO {
	
	private Long id;
	/**
	 * Uses mutable java.util.Date, and the getter returns the stored object itself, so callers can
	 * alter it.
	 */
	private Date senderDeleteDate;
	private List<MessageLinkTO> messageLinks;


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getSenderDeleteDate() {
		return senderDeleteDate;
	}

	public void setSenderDeleteDate(Date senderDeleteDate) {
		this.senderDeleteDate = senderDeleteDate;
	}

	public List<MessageLinkTO> getMessageLinks() {
		return messageLinks;
	}

	public void setMessageLinks(List<MessageLinkTO> messageLinks) {
		this.messageLinks = messageLinks;
	}

}
