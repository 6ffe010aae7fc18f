/*
 * Wraps a list of UpdateMessageTO entries, and the list is null until set.
 */
package com.quabetro.izdorov.model.dto;

import java.util.List;

public class UpdateMessageTOList {
    /**
     * The field has package access, so code in the same package can also read it without the
     * getter.
     */
    List<UpdateMessageTO> messageList;

    public List<UpdateMessageTO> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<UpdateMessageTO> messageList) {
        this.messageList = messageList;
    }
}
