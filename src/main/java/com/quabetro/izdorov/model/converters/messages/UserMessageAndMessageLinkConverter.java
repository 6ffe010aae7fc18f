package com.quabetro.izdorov.model.converters.messages;

import com.quabetro.izdorov.model.dto.message.MessageLinkTO;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;

import java.util.Date;
import java.util.List;

/**
 * Конвертер по работе класса, связывающего пользователей с сообщением
 */
public class UserMessageAndMessageLinkConverter {

	/**
	 * Получает объект набора данных, содержащий в себе пользователей-участников из объекта JSON
	 * 
	 * @param from
	 * @return 
	 */
	public static UserMessageAndMessageLink getLink(MessageLinkTO from, MessageE message, Date senderDeleteDate,
			Long userUID) {
		UserMessageAndMessageLink result = new UserMessageAndMessageLink();
		result.setMessage(message);
		result.setRecipient(UserMessageConverter.getUserMessage(from.getRecipient()));
		result.setSender(UserMessageConverter.getUserMessage(from.getSender()));
		// The server UIDs are kept separately from the UserMessageE objects, so that internal ids
		// can be resolved later by linkUserWithStoredInDbUsers.
		result.setRecipientUID(from.getRecipient().getId());
		result.setSenderUID(from.getSender().getId());
		
		// The recipient check comes first, so a message sent to oneself takes the recipient's
		// delete and read dates. A user who is neither party leaves the message dates unchanged.
		if (userUID.equals(result.getRecipientUID())) {
			message.setDeleteDate(from.getRecipientDeleteDate());
			message.setReadDate(from.getReadDate());
		} else if (userUID.equals(result.getSenderUID())) {
			message.setDeleteDate(senderDeleteDate);
		}

		return result;
	}

	/**
	 * Ассоциирует пользователя с сохранёнными в БД пользователями по идентификатору UID
	 * 
	 * @param messageList
	 * @param userMessageList 
	 */
	public static void linkUserWithStoredInDbUsers(List<MessageE> messageList, List<UserMessageE> userMessageList) {
		for (MessageE message : messageList) {
			if (message.getLinks() != null) {
				for (UserMessageAndMessageLink link : message.getLinks()) {
					// This must run after the participants have been stored, so that their
					// internal ids exist. A UID with no stored match sets the id to null.
					link.getRecipient().setId(getInternalIdByUID(userMessageList, link.getRecipientUID()));
					link.getSender().setId(getInternalIdByUID(userMessageList, link.getSenderUID()));
				}
			}
		}
	}

	/**
	 * Получает внутренний идентификатор пользователя по его идентификатору на сервере
	 * 
	 * @param userMessageList
	 * @param uid
	 * @return 
	 */
	private static Long getInternalIdByUID(List<UserMessageE> userMessageList, Long uid) {
		// This is a linear scan, so a whole batch costs messages × links × stored users. The first
		// match wins.
		for (UserMessageE item : userMessageList) {
			// Here uid must not be null, or equals throws.
			if (uid.equals(item.getUserId())) {
				return item.getId();
			}
		}

		return null;
	}
}
