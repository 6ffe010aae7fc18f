/*
 * Wraps a list of short info messages for transfer; the list is null until set.
 */
package com.quabetro.izdorov.model.dto.short_;

import java.util.List;

public class ShortMessageListTO {

	private List<ShortInfoMessageTO> messageList;

	public List<ShortInfoMessageTO> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<ShortInfoMessageTO> messageList) {
		this.messageList = messageList;
	}
	
	
}
