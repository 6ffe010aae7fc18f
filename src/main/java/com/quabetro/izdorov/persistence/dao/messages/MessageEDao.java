/*
 * Keeps messages and their sender and recipient links in step. Incoming messages are merged by
 * messageId; their links are then pointed at the stored message and merged through
 * UserMessageAndMessageLinkEDao. Reads start from the links of the current user taken from
 * HPModel, reload each message, group the links under one instance per messageId, and then attach
 * parents found among the returned messages. Local writes set the sync status: NOT_SYNC_NEW on
 * add, and SYNC or NOT_SYNC_UPDATED on update.
 */
package com.quabetro.izdorov.persistence.dao.messages;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.converters.messages.MessageConverter;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEDao extends GenericDao {

	/**
	 * Добавляет или обновляет данные в базе.<br/>
	 * Не удаляет записи, то есть, если в базе есть запись, а в принимаемой коллекции нет, то запись остается.
	 *
	 * @param data Список данных для добавления или обнавления
	 * @throws SQLException
	 */


	public static void mergeCollection(Collection<MessageE> data) throws SQLException {
		if (data != null) {
			// todo: сделать тут транзакцию и возможно локи
			Dao<MessageE, Long> dao = getMessagesDao();
			for (MessageE i : data) {
				// Messages are matched on messageId, not on the database id.
				MessageE item = findByField(dao, "messageId", i.getMessageId());
				if (item != null) {
					item.update(i);
					dao.update(item);
				} else {
					item = i;
					dao.create(item);
				}
				List<UserMessageAndMessageLink> links = (List<UserMessageAndMessageLink>) item.getLinks();
				if (links != null && links.size() > 0){
					// Each link is pointed at the stored message before the merge, because the
					// link lookup queries by that message's database id.
					for (UserMessageAndMessageLink l: links){
						l.setMessage(item);
					}
					UserMessageAndMessageLinkEDao.mergeCollection(item.getLinks());
				}
			}
		}
	}

	public static List<MessageE> getAllMessages(long userInternalId) throws SQLException {
		return MessageEDao.getAllMessages(userInternalId, null);
	}

	// Todo координация
	public static List<MessageE> getAllMessages(long userInternalId, SyncStatusEx syncStatus) throws SQLException {
		// The user is looked up from the current user id in HPModel; the links cover messages this
		// user sent or received.
		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

		List<UserMessageAndMessageLink> links = UserMessageAndMessageLinkEDao.getLinksByUserUID(user.getUid());
		List<MessageE> messages = new ArrayList<>();
		Map<Long, MessageE> messageMap = new HashMap<>();
		if (links != null && links.size() > 0) {
			for (UserMessageAndMessageLink link : links) {
				MessageE message = link.getMessage();
				// Each message is reloaded before its sync status is checked; a null syncStatus
				// accepts every message.
				refreshWithoutSubCollections(message);
				if (syncStatus == null || message.getSyncStatus() == syncStatus) {
					// The first link seen for a messageId keeps its message instance and resets
					// that instance's link list; later links with the same id are added to it. For
					// example, a message with links to two recipients yields one MessageE holding
					// both links.
					if (!messageMap.containsKey(message.getMessageId())) {
						messageMap.put(message.getMessageId(), message);
						message.setLinks(new ArrayList<UserMessageAndMessageLink>());
					}
					messageMap.get(message.getMessageId()).getLinks().add(link);
					// todo: вот тут не очевидно, зачем рефрешится
					if (link.getRecipient() != null) {
						UserMessageEDao.refreshrefreshWithoutSubCollections(link.getRecipient());
					}
					if (link.getSender() != null) {
						UserMessageEDao.refreshrefreshWithoutSubCollections(link.getSender());
					}
				}
			}
		}
		// Results come from HashMap values, so they are not in link order.
		for (MessageE message : messageMap.values()) {
			messages.add(message);
		}

        createParentLinks(messages);

		return messages;
	}

	public static int getUnreadMessagesCount() throws SQLException {
		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

		List<UserMessageAndMessageLink> links = UserMessageAndMessageLinkEDao.getIncomingLinksByUserUID(user.getUid());
		int count = 0;
		// Each incoming link counts once when its message has neither a read date nor a delete
		// date, so two incoming links to one message count as two.
		for (UserMessageAndMessageLink l: links){
			refreshWithoutSubCollections(l.getMessage());
			if (l.getMessage().getReadDate() == null && l.getMessage().getDeleteDate() == null){
				count++;
			}
		}
		return count;
	}

    private static void createParentLinks(List<MessageE> messages){
        Map<Long, MessageE> messageMap = MessageConverter.buildMessageMap(messages);

        // проставляем связи с родительскими сообщениями
        if (messages != null){
            for (MessageE message : messages){
                // Only parents present in the same list are attached; a parent outside it leaves
                // parent unset.
                if (messageMap.containsKey(message.getParentId())){
                    message.setParent(messageMap.get(message.getParentId()));
                }
            }
        }
    }

	public static List<MessageE> refreshWithoutSubCollections(List<MessageE> messages) throws SQLException {
		Dao<MessageE, Long> dao = getMessagesDao();
		List<MessageE> messagesRes = new ArrayList<>();
		if (messages != null){
			for(MessageE message: messages){
				dao.refresh(message);
				messagesRes.add(message);
			}
		}
		return messagesRes;
	}

	public static void update(MessageE item, boolean isSync) throws SQLException {
		Dao<MessageE, Long> dao = getMessagesDao();
		// isSync true gives SYNC and false gives NOT_SYNC_UPDATED, set before the row is written.
		if (isSync){
			item.setSyncStatus(SyncStatusEx.SYNC);
		}else {
			item.setSyncStatus(SyncStatusEx.NOT_SYNC_UPDATED);
		}
        dao.update(item);
	}

	public static void add(final MessageE item) throws SQLException {
		Dao<MessageE, Long> dao = getMessagesDao();
		item.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
		// The message row is created before its links, and each link is inserted by plain create,
		// without the duplicate check that the merge makes.
		dao.create(item);
		if (item.getLinks() != null){
			for (UserMessageAndMessageLink link: item.getLinks()){
				UserMessageAndMessageLinkEDao.add(link);
			}
		}
	}

	public static void refreshWithoutSubCollections(MessageE message) throws SQLException{
		getMessagesDao().refresh(message);
	}

	public static List<MessageE> getAllData() throws SQLException {
		Dao<MessageE, Long> dao = getMessagesDao();
		// Every stored message, whatever its sync status or user.
		return dao.queryForAll();
	}
}
