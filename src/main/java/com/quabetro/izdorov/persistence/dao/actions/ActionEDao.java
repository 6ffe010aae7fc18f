/*
 * Stores and reads actions. mergeCollection upserts server actions by actionID and returns their
 * row ids, which deleteNotUsedActionList then uses to remove every other server action.
 * deleteCascade removes an action's user actions before the action itself. add and update write
 * locally made changes and set the sync status that getAllUnsyncData filters on.
 */
package com.quabetro.izdorov.persistence.dao.actions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ActionEDao extends GenericDao {

    /**
     * Upserts each action by its server actionID inside one transaction and returns the row ids of
     * the stored rows in input order; a null collection returns an empty list without touching the
     * table.
     */
    public static List<Long> mergeCollection(final Collection<ActionE> data) throws SQLException {
        final List<Long> usedActionIdList = new ArrayList<Long>();
        if (data != null) {
            final Dao<ActionE, Long> dao = getActionDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (ActionE item: data) {
                        ActionE existingItem = findByField(dao, "actionID", item.getActionID());
                        if (existingItem != null) {
                            // The stored object is kept and written back, so its row id stays the
                            // same.
                            existingItem.update(item);
                            dao.update(existingItem);
                        }
                        else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        // The row id is read after the write, so new rows are included; the caller
                        // passes these ids on to deleteNotUsedActionList.
                        usedActionIdList.add(existingItem.getId());
                    }
                    return null;
                }
            });
        }
        return usedActionIdList;
    }

    /**
     * Deletes every action with a server id whose row id is not in the list, along with its user
     * actions; actions made here and not yet sent stay. A null list deletes nothing.
     */
    public static void deleteNotUsedActionList(final List<Long> usedActionIdList) throws SQLException {
        final Dao<ActionE, Long> dao = getActionDao();
        if (usedActionIdList != null) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<ActionE, Long> builder = dao.queryBuilder();
                    // Example: used ids [3, 5], rows 3, 5 and 8 with an actionID, and row 9 with a
                    // null actionID; only row 8 is selected and deleted.
                    builder.where().notIn("id", usedActionIdList).and().isNotNull("actionID");
                    PreparedQuery<ActionE> preparedQuery = builder.prepare();
                    List<ActionE> result = dao.query(preparedQuery);
                    for (ActionE item: result) {
                        deleteCascade(item);
                    }
                    return null;
                }
            });
        }
    }

    public static List<ActionE> refresh(Collection<ActionE> data) throws SQLException {
        Dao<ActionE, Long> dao = getActionDao();
        List<ActionE> result = new ArrayList<ActionE>();
        if (data != null) {
            for (ActionE item: data) {
                dao.refresh(item);
                result.add(item);
            }
            return result;
        }
        else {
            return result;
        }
    }

    public static void refresh(ActionE item) throws SQLException {
        getActionDao().refresh(item);
    }

    /**
     * User actions are removed first through their own cascade, then the action row.
     */
    public static void deleteCascade(ActionE item) throws SQLException {
        if (item.getUserActions() != null) {
            for (UserActionE userAction: item.getUserActions()) {
                UserActionEDao.deleteUserActionCascade(userAction);
            }
        }

        getActionDao().delete(item);
    }

    public static void add(ActionE item) throws SQLException {
        Dao<ActionE, Long> dao = getActionDao();
        // New local actions are marked NOT_SYNC before insert.
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        dao.create(item);
    }

    public static void update(ActionE item, boolean isSync) throws SQLException {
        Dao<ActionE, Long> dao = getActionDao();
        // isSync true marks the row SYNC; false marks it NOT_SYNC. The status is set on the object
        // before it is written.
        if (isSync) {
            item.setSyncStatus(SyncStatus.SYNC);
        }
        else {
            item.setSyncStatus(SyncStatus.NOT_SYNC);
        }
        dao.update(item);
    }

    public static ActionE getByUID(Long uid) throws SQLException {
        return findByField(getActionDao(), "actionID", uid);
    }

    public static List<ActionE> getAllUnsyncData() throws SQLException {
        return getAllUnsyncData(getActionDao(), "syncStatus");
    }
}
