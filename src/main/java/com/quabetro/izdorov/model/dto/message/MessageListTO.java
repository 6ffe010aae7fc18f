/*
 * Wraps a list of messages under one property, so the list can be passed or returned as a single
 * object.
 */
package com.quabetro.izdorov.model.dto.message;

import java.util.List;

public class MessageListTO {

	private List<MessageTO> messageList;
	
	public List<MessageTO> getMessageList() {
		return messageList;
	}
	
	public void setMessageList(List<MessageTO> messageList) {
		this.messageList = messageList;
	}
}
