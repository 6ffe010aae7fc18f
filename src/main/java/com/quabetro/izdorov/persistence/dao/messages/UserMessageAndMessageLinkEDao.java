/*
 * Stores the rows that tie a message to a sender and a recipient. mergeCollection runs inside
 * runInTransaction and inserts only links not yet stored, matched on message id, recipient and
 * sender; existing links are left as they are. The other methods read links by user uid, add a
 * single link, delete the links a message holds, or clear the table.
 */
package com.quabetro.izdorov.persistence.dao.messages;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class UserMessageAndMessageLinkEDao extends GenericDao {

	/**
	 * Добавляет или обновляет данные в базе.<br/>
	 * Не удаляет записи, то есть, если в базе есть запись, а в принимаемой коллекции нет, то запись остается.
	 *
	 * @param data Список данных для добавления или обнавления
	 * @throws SQLException
	 */

	public static void mergeCollection(final Collection<UserMessageAndMessageLink> data) throws SQLException {
		if (data != null) {
			final Dao<UserMessageAndMessageLink, Long> dao = getMessageLinksDao();
			runInTransaction(getHelper(),
					new Callable<Void>()
					{
						public Void call() throws Exception
						{
							for (UserMessageAndMessageLink i : data) {
								// Existing links are never updated; only a link with no match is
								// created. Message, recipient and sender must be set, since the
								// lookup reads ids from them.
								UserMessageAndMessageLink item = findByMessageAndRecipientAndSender(i.getMessage(), i.getRecipient(), i.getSender());
								if (item == null) {
									item = i;
									dao.create(item);
								}
							}
							return null;
						}
					});
		}
	}

	public static List<UserMessageAndMessageLink> getLinksByUserUID(Long userUID) throws SQLException {
		Dao<UserMessageAndMessageLink, Long> dao = getMessageLinksDao();
		QueryBuilder<UserMessageAndMessageLink, Long> qb = dao.queryBuilder();
		// Links where the user is either sender or recipient, so both outgoing and incoming.
		qb.where().eq("senderUID", userUID).or().eq("recipientUID", userUID);
		PreparedQuery<UserMessageAndMessageLink> pq = qb.prepare();
		return dao.query(pq);
	}

	public static List<UserMessageAndMessageLink> getIncomingLinksByUserUID(Long userUID) throws SQLException {
		Dao<UserMessageAndMessageLink, Long> dao = getMessageLinksDao();
		QueryBuilder<UserMessageAndMessageLink, Long> qb = dao.queryBuilder();
		// Only links where the user is the recipient.
		qb.where().eq("recipientUID", userUID);
		PreparedQuery<UserMessageAndMessageLink> pq = qb.prepare();
		return dao.query(pq);
	}

	public static void add(final UserMessageAndMessageLink item) throws SQLException {
		// Inserts without the duplicate check that mergeCollection makes.
		getMessageLinksDao().create(item);
	}

	public static void delete(final MessageE item) throws SQLException {
		Dao<UserMessageAndMessageLink, Long> dao = getMessageLinksDao();
		// Only the links held in the message's collection are removed; the message row stays.
		if (item.getLinks() != null){
			for (UserMessageAndMessageLink link: item.getLinks()){
				dao.delete(link);
			}
		}
	}

	public static void deleteAllData() throws SQLException {
		Dao<UserMessageAndMessageLink, Long> dao = getMessageLinksDao();
		// The delete builder has no where clause, so every link row is deleted.
		DeleteBuilder<UserMessageAndMessageLink, Long>  database = dao.deleteBuilder();
		PreparedDelete<UserMessageAndMessageLink> pd = database.prepare();
		dao.delete(pd);
	}

	public static UserMessageAndMessageLink findByMessageAndRecipientAndSender(MessageE message, UserMessageE recipient, UserMessageE sender) throws SQLException {
		Dao<UserMessageAndMessageLink, Long> dao = getMessageLinksDao();
		QueryBuilder<UserMessageAndMessageLink, Long> qb = dao.queryBuilder();
		// The message column is compared with the message's database id, and the sender and
		// recipient columns with the users' userId values; queryForFirst gives the first match or
		// null.
		qb.where().eq("message", message.getId())
				.and()
				.eq("recipientUID", recipient.getUserId())
				.and()
				.eq("senderUID", sender.getUserId());
		PreparedQuery<UserMessageAndMessageLink> pq = qb.prepare();
		return dao.queryForFirst(pq);
	}
}
