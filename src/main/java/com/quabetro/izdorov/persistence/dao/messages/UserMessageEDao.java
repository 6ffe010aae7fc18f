package com.quabetro.izdorov.persistence.dao.messages;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserMessageEDao extends GenericDao {

	/**
	 * Добавляет или обновляет данные в базе.<br/>
	 * Не удаляет записи, то есть, если в базе есть запись, а в принимаемой коллекции нет, то запись остается.
	 *
	 * @param data Список данных для добавления или обнавления
	 * @return Итоговый список данных, который лежит в базе.
	 * @throws SQLException
	 */


	public static List<UserMessageE> mergeCollection(Collection<UserMessageE> data) throws SQLException {
		List<UserMessageE> results = new ArrayList<>();
		if (data != null) {
			// todo: сделать тут транзакцию и возможно локи
			Dao<UserMessageE, Long> dao = getUserMessagesDao();
			for (UserMessageE i : data) {
				// Users are matched by userId, the same column that getUserMessageByUserUID
				// queries.
				UserMessageE item = findByField(dao, "userId", i.getUserId());
				if (item != null) {
					item.update(i);
					dao.update(item);
				} else {
					item = i;
					dao.create(item);
				}
				// Each result is the persisted instance, either the updated stored row or the
				// newly created input, in input order.
				results.add(item);
			}
		}
		return results;
	}

	public static void refreshrefreshWithoutSubCollections(UserMessageE userMessage) throws SQLException {
		Dao<UserMessageE, Long> dao = getUserMessagesDao();
		// The object is reloaded in place from the database using its id.
		dao.refresh(userMessage);
	}

	public static UserMessageE getUserMessageByUserUID(Long uid) throws SQLException {
		Dao<UserMessageE, Long> dao = getUserMessagesDao();
		QueryBuilder<UserMessageE, Long> qb = dao.queryBuilder();
		qb.where().eq("userId", uid);
		PreparedQuery<UserMessageE> pq = qb.prepare();
		return dao.queryForFirst(pq);
	}
}
