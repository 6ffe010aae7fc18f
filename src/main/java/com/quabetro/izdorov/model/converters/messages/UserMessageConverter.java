package com.quabetro.izdorov.model.converters.messages;

import com.quabetro.izdorov.model.dto.short_.ShortUserTO;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Конвертер сущностей, отвечающих за участников в сообщении
 */
public class UserMessageConverter {

	/**
	 * Получает список пользователей, которые участвуют в переписке.
	 * 
	 * @param messageList
	 * @return 
	 */
	public static List<UserMessageE> getUsedUserMessageList(List<MessageE> messageList) {
		// список участников собирается по связям UserMessageAndMessageLink каждого сообщения
		List<UserMessageE> result = new ArrayList<UserMessageE>();
		// Participants are keyed by server user id, so a user seen in many messages appears once.
		// The last object seen for a user is the one kept.
		Map<Long, UserMessageE> map = new HashMap<Long, UserMessageE>();

		for (MessageE item : messageList) {
			// Each message here must have non-null links, unlike the null checks used elsewhere in
			// these converters.
			for (UserMessageAndMessageLink link : item.getLinks()) {
				// один и тот же пользователь может встретиться несколько раз,
				// ключ по идентификатору оставляет в карте одну запись на пользователя
				map.put(link.getRecipient().getUserId(), link.getRecipient());
				map.put(link.getSender().getUserId(), link.getSender());
			}
		}

		// The result order follows HashMap iteration, not message order.
		for (UserMessageE item : map.values()) {
			result.add(item);
		}

		return result;
	}

	/**
	 * Получает пользователя из объекта JSON
	 * 
	 * @param from
	 * @return 
	 */
	public static UserMessageE getUserMessage(ShortUserTO from) {
		UserMessageE result = new UserMessageE();
		result.setUserId(from.getId());
		result.setFirstName(from.getFirstName());
		result.setLastName(from.getLastName());
		// The father's name from the server is stored as the middle name.
		result.setMiddleName(from.getFatherName());
		return result;
	}
}
