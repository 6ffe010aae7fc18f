/*
 * Stores the current user's chosen self-measurement parameters (SMUserParameterE) and tracks which
 * of them still need syncing. Rows are tied to a user through the "user" column, compared either
 * with HPModel's user id or with UserEDao.findCurrent(). Local edits go through addParameter and
 * update, which set syncStatus so that getAllUnsyncUserParameters finds them. markAsSync or
 * update(item, true) set it back to SYNC. Incoming batches go through mergeCollection, and
 * deleteCascade removes a row and then its recorded values through SMValueEDao.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class SMUserParameterEDao extends GenericDao {

    /**
     * In one transaction, upserts each item by userParameterID for its user, then cascade-deletes
     * every row of the current user whose local id was not part of this batch.
     */
    public static List<Long> mergeCollection(Collection<SMUserParameterE> data) throws SQLException {
        // Holds local ids from getId, not userParameterIDs, because the prune below compares
        // against the id column. This differs from SMParameterEDao.mergeCollection, which returns
        // parameterIDs.
        final List<Long> usedSMParamIdList = new ArrayList<>();
        if (data != null) {
            final Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (SMUserParameterE item : data) {
                        SMUserParameterE existingItem = findByFieldAndUser(dao, "userParameterID", item.getUserParameterId(), "user");
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        // Read after create, so for a new row this relies on create having filled
                        // in its id.
                        usedSMParamIdList.add(existingItem.getId());
                    }

                    QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
                    // The prune is filtered by the current user, so rows of other users are kept.
                    builder.where().eq("user", HPModel.getInstance().getUserId()).and().notIn("id", usedSMParamIdList);
                    PreparedQuery<SMUserParameterE> preparedQuery = builder.prepare();

                    List<SMUserParameterE> result = dao.query(preparedQuery);

                    for (SMUserParameterE userParameter : result) {
                        deleteCascade(userParameter);
                    }

                    return null;
                }
            });
        }
        return usedSMParamIdList;
    }

    /**
     * Returns the current user's rows, matched by HPModel's user id, with deleteFlag false.
     * SMParameterEDao uses this list to exclude parameters the user already has.
     */
    public static List<SMUserParameterE> getAllNotDeletedSMUserParamsByUser() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();

        QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("deleteFlag", false);
        PreparedQuery<SMUserParameterE> preparedQuery = builder.prepare();

        List<SMUserParameterE> result = dao.query(preparedQuery);
        return result;
    }

    public static List<SMUserParameterE> getAllSMUserParamsByUser() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();

        QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId());
        PreparedQuery<SMUserParameterE> preparedQuery = builder.prepare();

        List<SMUserParameterE> result = dao.query(preparedQuery);
        return result;
    }

    /**
     * Returns the first of the current user's rows with isTarget true, or null if there is none.
     * The query sets no order, so if several match, which one comes back is not fixed.
     */
    public static SMUserParameterE getIsTargetSMUserParameter() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();

        QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("isTarget", true);
        PreparedQuery<SMUserParameterE> preparedQuery = builder.prepare();

        return dao.queryForFirst(preparedQuery);
    }
    /**
     * Unlike the prune in mergeCollection, this filter has no user condition, so rows of every
     * user outside the list are cascade-deleted. The list is used as given, without a null check.
     */
    public static void deleteNotUsedSMParamList(List<Long> usedSMParamIdList) throws SQLException {
        final Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
                builder.where().notIn("id", usedSMParamIdList);
                PreparedQuery<SMUserParameterE> preparedQuery = builder.prepare();

                List<SMUserParameterE> result = dao.query(preparedQuery);

                for (SMUserParameterE userParameter : result) {
                    deleteCascade(userParameter);
                }
                return null;
            }
        });
    }

    /**
     * Reloads each item in place from the database and returns the same objects in iteration
     * order. data must not be null.
     */
    public static List<SMUserParameterE> refresh(Collection<SMUserParameterE> data) throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();

        List<SMUserParameterE> result = new ArrayList<>();
        for (SMUserParameterE item : data){
            dao.refresh(item);
            result.add(item);
        }

        return result;
    }

    public static void refresh(SMUserParameterE item) throws SQLException {
        getSMUserParameterDao().refresh(item);
    }

    /**
     * Deletes the row first and then all values linked to it via SMValueEDao, with no transaction
     * of its own. Both mergeCollection and SMParameterEDao.deleteCascade reach it.
     */
    public static void deleteCascade(SMUserParameterE item) throws SQLException {
        getSMUserParameterDao().delete(item);
        SMValueEDao.deleteAllItemsByParameter(item);
    }

    public static SMUserParameterE getUserParameterByUID(Long uid) throws SQLException {
        return findByField(getSMUserParameterDao(), "userParameterID", uid);
    }

    /**
     * Here uid is a parameterID of SMParameterE, not a userParameterID. The parameter is looked up
     * first, then the current user's row pointing to it is returned, or null.
     */
    public static SMUserParameterE getUserParameterByUIDAndUser(Long uid) throws SQLException {
        UserE user = UserEDao.findCurrent();
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();

        SMParameterE parameter = SMParameterEDao.getSMParameterByUID(uid);

        QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", user).and().eq("parameter", parameter);
        PreparedQuery<SMUserParameterE> preparedQuery = builder.prepare();

        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Marks the row NOT_SYNC_NEW before inserting, which makes getAllUnsyncUserParameters return
     * it and lets update keep that status.
     */
    public static void addParameter(SMUserParameterE userParameter) throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        userParameter.setSyncStatusEx(SyncStatusEx.NOT_SYNC_NEW);
        dao.create(userParameter);
    }

    /**
     * Returns null, not an empty list, when there is no current user. Otherwise it returns every
     * row of that user whose syncStatus is anything but SYNC.
     */
    public static List<SMUserParameterE> getAllUnsyncUserParameters() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        UserE user = UserEDao.findCurrent();
        List<SMUserParameterE> list = null;
        if (user != null){
            QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
            builder.where().eq("user", user).and().ne("syncStatus", SyncStatusEx.SYNC);
            PreparedQuery<SMUserParameterE> preparedQuery = builder.prepare();

            list = dao.query(preparedQuery);
        }
        return list;
    }

    public static void markAsSync(SMUserParameterE item) throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        item.setSyncStatusEx(SyncStatusEx.SYNC);
        dao.update(item);

    }

    /**
     * A NOT_SYNC_NEW row stays new; any other status, including SYNC, becomes NOT_SYNC_UPDATED.
     * The status must not be null, or the equals call throws.
     */
    public static void update(SMUserParameterE item) throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        if (!item.getSyncStatusEx().equals(SyncStatusEx.NOT_SYNC_NEW)){
            item.setSyncStatusEx(SyncStatusEx.NOT_SYNC_UPDATED);
        }
        dao.update(item);
    }

    /**
     * Follows the same rule as update(item), but isSync chooses SYNC instead of NOT_SYNC_UPDATED.
     * A NOT_SYNC_NEW row keeps that status even when isSync is true.
     */
    public static void update(SMUserParameterE item, boolean isSync) throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        if (!item.getSyncStatusEx().equals(SyncStatusEx.NOT_SYNC_NEW)){
            if (isSync) {
                item.setSyncStatusEx(SyncStatusEx.SYNC);
            } else{
                item.setSyncStatusEx(SyncStatusEx.NOT_SYNC_UPDATED);
            }
        }
        dao.update(item);
    }

    /**
     * Scans every user's rows and returns a userParameterID lower than every stored one and at
     * most -2. For stored ids {5, -2, -4}, the loop ends at -4 and returns -5; with no id below
     * -1, it returns -2.
     */
    public static long getMinUserParameterID() throws SQLException {
        List<SMUserParameterE> userParameterList = getSMUserParameterDao().queryForAll();
        long id = -1;
        for (SMUserParameterE parameter : userParameterList) {
            if (parameter.getUserParameterId() < id){
                id = parameter.getUserParameterId();
            }
        }
        return id-1;
    }

    /**
     * Looks only at the current user's rows and returns the highest sortIndex plus one. For
     * example, {0, 3, 1} gives 4, and no rows gives 0.
     */
    public static long getMaxUserParameterOrder() throws SQLException {
        List<SMUserParameterE> userParameterList = getAllSMUserParamsByUser();
        long order = -1;
        for (SMUserParameterE parameter : userParameterList) {
            if (parameter.getSortIndex() > order){
                order = parameter.getSortIndex();
            }
        }
        return order + 1;
    }

    /**
     * Returns true only when a current user exists and has no rows. With no current user it
     * returns false.
     */
    public static boolean isEmpty() throws SQLException {
        Dao<SMUserParameterE, Long> dao = getSMUserParameterDao();
        UserE user = UserEDao.findCurrent();
        if (user != null){
            QueryBuilder<SMUserParameterE, Long> builder = dao.queryBuilder();
            builder.where().eq("user", user);
            PreparedQuery<SMUserParameterE> preparedQuery = builder.prepare();

            List<SMUserParameterE> result = dao.query(preparedQuery);
            if (result == null || result.size() == 0){
                return true;
            }
        }
        return false;
    }

}
