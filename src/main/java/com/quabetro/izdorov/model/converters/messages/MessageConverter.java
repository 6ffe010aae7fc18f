/*
 * Converts messages between server transfer objects and local message entities, in both
 * directions. The inbound path resolves the current user's server uid once and passes it to every
 * message. While building links, UserMessageAndMessageLinkConverter.getLink writes that user's
 * read and delete dates onto the message. The outbound paths read those links back: getTOList
 * builds new-message packets from the first link, and getTOListForUpdate builds read/delete
 * updates from the current user's side of that link.
 */
package com.quabetro.izdorov.model.converters.messages;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.UpdateMessageTO;
import com.quabetro.izdorov.model.dto.UpdateMessageTOList;
import com.quabetro.izdorov.model.dto.message.MessageLinkTO;
import com.quabetro.izdorov.model.dto.message.MessageListTO;
import com.quabetro.izdorov.model.dto.message.MessageTO;
import com.quabetro.izdorov.model.dto.user.UserForUpdate;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Конвертер для сообщений и ответов на сообщения.
 */
public class MessageConverter {

	/**
	 * Получает список сообщений из объекта JSON
	 * 
	 * @param fromList
	 * @return 
	 */
	public static List<MessageE> getMessageList(List<MessageTO> fromList) throws SQLException {
		List<MessageE> result = new ArrayList<MessageE>();
		// The current user's server uid is taken from the internal id held by HPModel, once per
		// call. It is shared by all messages so each link can be classed as received or sent.
		Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
		
		// An empty input gives an empty list. An SQLException from the user lookup propagates
		// before any message is converted.
		for (MessageTO from : fromList) {
			MessageE item = MessageConverter.getMessage(from, userUID);
			result.add(item);
		}
		
		return result;
	}

	/**
	 * Получает сообщение из объекта JSON
	 * 
	 * @param from
	 * @return 
	 */
	private static MessageE getMessage(MessageTO from, Long userUID) {
		MessageE result = new MessageE();
		result.setMessageId(from.getId());
		result.setParentId(from.getParentId());
		result.setContent(from.getText());
		result.setSubject(from.getSubject());
		result.setDate(from.getCreateDate());
		// Entities built from server data start as already synchronized.
		result.setSyncStatus(SyncStatusEx.SYNC);

		// Without a link list the message keeps no links, and both getTO and getTOForUpdate will
		// later return null for it.
		if (from.getMessageLinkList() != null) {
			List<UserMessageAndMessageLink> links = new ArrayList<UserMessageAndMessageLink>();

			for (MessageLinkTO linkTO : from.getMessageLinkList()) {
				// getLink also sets the delete and read dates on result. When the user is the
				// recipient it uses the link's recipientDeleteDate and readDate, and when the user
				// is the sender it uses the message-level senderDeleteDate. A later matching link
				// overwrites an earlier one.
				UserMessageAndMessageLink link = UserMessageAndMessageLinkConverter.getLink(linkTO, result,
						from.getSenderDeleteDate(), userUID);
				links.add(link);
			}
			result.setLinks(links);
		}

		return result;
	}
	
	/**
	 * Получает список сообщений в формате пакета
	 * 
	 * @param fromList
	 * @return 
	 */
	public static MessageListTO getTOList(List<MessageE> fromList) {
		MessageListTO result = new MessageListTO();
		List<MessageTO> messageList = new ArrayList<MessageTO>();
		for (MessageE from : fromList) {
			MessageTO to = getTO(from);
			if (to != null) {
				messageList.add(to);
			}
		}
		result.setMessageList(messageList);
		return result;
	}
	
	/**
	 * Получает сообщение в формате пакета
	 * 
	 * @param from
	 * @return 
	 */
	private static MessageTO getTO(MessageE from) {
		MessageTO result = new MessageTO();
		// Only the first link supplies the sender and recipient. A message with no links yields
		// null, which getTOList skips.
		if (from.getLinks() != null && from.getLinks().size() > 0) {
			UserMessageAndMessageLink link = ((List<UserMessageAndMessageLink>) from.getLinks()).get(0);
			result.setFromUserId(link.getSender().getUserId());
			result.setToUserId(link.getRecipient().getUserId());
			result.setParentId(from.getParentId());
			result.setSubject(from.getSubject());
			result.setText(from.getContent());
			if (from.getParentId() != null) {
				result.setParentId(from.getParentId());
			}
		}
		
		else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Получает список сообщений на обновление в формате пакета
	 * 
	 * @param fromList
	 * @return 
	 */
	public static UpdateMessageTOList getTOListForUpdate(List<MessageE> fromList, Long userUID) {
		UpdateMessageTOList result = new UpdateMessageTOList();
		List<UpdateMessageTO> list = new ArrayList<UpdateMessageTO>();
		
		// A null input list yields an empty packet, not null.
		if (fromList != null) {
			for (MessageE from : fromList) {
				UpdateMessageTO item = getTOForUpdate(from, userUID);
				if (item != null) {
					list.add(item);
				}
			}
		}
		
		result.setMessageList(list);
		return result;
	}
	
	/**
	 * Получает сообщение на обновление в формате пакета (по первой связи сообщения)
	 * 
	 * @param from
	 * @return 
	 */
	private static UpdateMessageTO getTOForUpdate(MessageE from, Long userUID) {
		UpdateMessageTO result = new UpdateMessageTO();
		
		if (from.getLinks() != null && from.getLinks().size() > 0) {
			// Every branch returns, so only the first link is ever examined. With uid 7: a first
			// link addressed to 7 gives a recipients entry, one sent by 7 gives a sender entry,
			// and any other link gives null even if a later link involves 7.
			for (UserMessageAndMessageLink link : from.getLinks()) {
				result.setId(from.getMessageId());
				
				// The recipient is checked before the sender, so a message a user sent to
				// themselves is reported on the recipient side.
				if (userUID.equals(link.getRecipient().getUserId())) {
					List<UserForUpdate> list = new ArrayList<UserForUpdate>();
					
					UserForUpdate recipient = new UserForUpdate();
					recipient.setId(userUID);
					recipient.setReadDate(DateUtil.initDateEx(from.getReadDate()));
					if (from.getDeleteDate() != null) {
						recipient.setRecipientDeleteDate(DateUtil.initDateEx(from.getDeleteDate()));
					}
					
					list.add(recipient);
					
					result.setRecipients(list);
					return result;
				}
				
				else if (userUID.equals(link.getSender().getUserId())) {
					UserForUpdate sender = new UserForUpdate();
					// Unlike the recipient branch, the delete date here is passed to
					// DateUtil.initDateEx without a null check.
					sender.setSenderDeleteDate(DateUtil.initDateEx(from.getDeleteDate()));
					sender.setId(userUID);
					
					result.setSender(sender);
					return result;
				}
				
				else {
					return null;
				}
			}
		}
		
		return null;
	}

	/**
	 * Создаёт ассоциативный массив на основании списка
	 * 
	 * @param messages
	 * @return 
	 */
	public static Map<Long, MessageE> buildMessageMap(List<MessageE> messages) {
		// With duplicate message ids, the later message replaces the earlier one in the map.
		Map<Long, MessageE> result = new HashMap<Long, MessageE>();
		for (MessageE item : messages) {
			result.put(item.getMessageId(), item);
		}
		return result;
	}
}
