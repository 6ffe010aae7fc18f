/*
 * Stores SMCommentE rows, one per date, category and user. mergeCollection upserts downloaded
 * comments in a transaction, keyed through getSMCommentByDateAndCategoryAndUser, then deletes the
 * user's stored comments in the from–to range that were not in the download, and returns the ids
 * it kept. Local edits go through add and update, which set SyncStatus; markAsSync checks the
 * stored text before flagging a row synced, and getAllUnsyncSMComments reads rows still to send.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class SMCommentEDao extends GenericDao {

    /**
     * Null data returns an empty list and deletes nothing; an empty but non-null collection still
     * runs the range delete. The id list is final so the transaction callable can fill it, and it
     * is returned after the transaction ends.
     */
    public static List<Long> mergeCollection(final Collection<SMCommentE> data, final Date from, final Date to) throws SQLException {
        final List<Long> usedSMCommentIdList = new ArrayList<Long>();
        if (data != null) {
            final Dao<SMCommentE, Long> dao = getSMCommentDao();
            runInTransaction(getHelper(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (final SMCommentE item : data) {
                                // The incoming comment's category is matched by its categoryId, so
                                // item.getCategory must be set; a found row takes the incoming
                                // values and keeps its id.
                                SMCommentE existingItem = getSMCommentByDateAndCategoryAndUser(item.getDate(), item.getCategory().getCategoryId());
                                if (existingItem != null) {
                                    existingItem.update(item);
                                    dao.update(existingItem);
                                } else {
                                    existingItem = item;
                                    dao.create(existingItem);
                                }
                                usedSMCommentIdList.add(existingItem.getId());
                            }

                            // Example: stored ids 1, 2 and 3 of the user within from..to with
                            // merged ids [1, 3] delete only 2; comments outside the range or of
                            // other users stay.
                            DeleteBuilder<SMCommentE, Long> deleteBuilder = dao.deleteBuilder();
                            // The delete is limited to the date range and the current user.
                            deleteBuilder.where().notIn("id", usedSMCommentIdList).and().between("date", from, to).and().eq("user", HPModel.getInstance().getUserId());

                            PreparedDelete<SMCommentE> preparedDelete = deleteBuilder.prepare();
                            dao.delete(preparedDelete);
                            return null;
                        }
                    });
        }
        return usedSMCommentIdList;
    }

    public static List<SMCommentE> getAllSMCommentsByDateAndUser(Date date) throws SQLException {
        final Dao<SMCommentE, Long> dao = getSMCommentDao();
        QueryBuilder<SMCommentE, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date);
        PreparedQuery<SMCommentE> preparedQuery = queryBuilder.prepare();

        final List<SMCommentE> list = dao.query(preparedQuery);
        return list;
    }

    /**
     * The remote category uid is resolved to the local category row, whose id is compared on the
     * "category" column. The date must equal the stored value exactly; queryForFirst returns null
     * when there is no match.
     */
    public static SMCommentE getSMCommentByDateAndCategoryAndUser(Date date, Long categoryUID) throws SQLException {
        SMCategoryE category = SMCategoryEDao.getCategoryByUID(categoryUID);
        final Dao<SMCommentE, Long> dao = getSMCommentDao();
        QueryBuilder<SMCommentE, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("category", category.getId()).and().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date);
        PreparedQuery<SMCommentE> preparedQuery = queryBuilder.prepare();

        return dao.queryForFirst(preparedQuery);
    }

    public static List<SMCommentE> refresh(Collection<SMCommentE> data) throws SQLException {
        final Dao<SMCommentE, Long> dao = getSMCommentDao();
        List<SMCommentE> result = new ArrayList<SMCommentE>();
        for (SMCommentE item : data) {
            dao.refresh(item);
            result.add(item);
        }
        return result;
    }

    public static void refresh(SMCommentE item) throws SQLException {
        getSMCommentDao().refresh(item);
    }

    public static void delete(SMCommentE item) throws SQLException {
        getSMCommentDao().delete(item);
    }

    public static void add(SMCommentE item) throws SQLException {
        final Dao<SMCommentE, Long> dao = getSMCommentDao();
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        dao.create(item);
    }

    public static void update(SMCommentE item, boolean isSync) throws SQLException {
        final Dao<SMCommentE, Long> dao = getSMCommentDao();
        // isSync true records the row as already sent; false queues it for the next upload.
        if (isSync) {
            item.setSyncStatus(SyncStatus.SYNC);
        } else {
            item.setSyncStatus(SyncStatus.NOT_SYNC);
        }
        dao.update(item);
    }

    /**
     * Marks the stored row synced only while it still holds the sent comment; a row edited
     * meanwhile keeps its new text and stays unsynced.
     */
    public static void markAsSync(SMCommentE item) throws SQLException {
        // The stored row, not the passed object, gets the new status. TextUtils.equals counts two
        // null comments as equal, and a row deleted meanwhile is left alone.
        final Dao<SMCommentE, Long> dao = getSMCommentDao();
        SMCommentE stored = dao.queryForId(item.getId());
        if (stored != null && TextUtils.equals(item.getClientComment(), stored.getClientComment())) {
            stored.setSyncStatus(SyncStatus.SYNC);
            dao.update(stored);
        }
    }

    public static List<SMCommentE> getAllUnsyncSMComments() throws SQLException {
        return getAllUnsyncData(getSMCommentDao(), "syncStatus");
    }
}
