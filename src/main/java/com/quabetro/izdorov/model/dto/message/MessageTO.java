/*
 * Carries one message: ids, subject, text, creation and sender-delete dates, and its links.
 * Reading uses the getters. Building a message to send uses the setters for parent, subject and
 * text, and for the sender and recipient ids, which have no getters.
 */
package com.quabetro.izdorov.model.dto.message;

import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

/**
 * A message. Read with its links to sender and recipients; sent with the ids of sender and
 * recipient instead.
 */
public class MessageTO {

	private Long id;
	/**
	 * Points to another message by id; settable, so a message being built can name it.
	 */
	private Long parentId;
	private String subject;
	private String text;
	private DateEx createDate;
	/**
	 * Like createDate, it has no setter, so it is only read as received.
	 */
	private DateEx senderDeleteDate;
	/**
	 * Null when the message comes without links.
	 */
	private List<MessageLinkTO> messageLinkList;
	/**
	 * Write-only: the sender and recipient ids are set before sending and have no getters.
	 */
	private Long fromUserId;
	private Long toUserId;

	public Long getId() {
		return id;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public DateEx getCreateDate() {
		return createDate;
	}

	public DateEx getSenderDeleteDate() {
		return senderDeleteDate;
	}

	public List<MessageLinkTO> getMessageLinkList() {
		return messageLinkList;
	}

	public void setFromUserId(Long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setToUserId(Long toUserId) {
		this.toUserId = toUserId;
	}
}
