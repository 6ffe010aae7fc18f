/*
 * Keeps the local table of self-measurement parameters (SMParameterE) in step with incoming
 * batches and answers lookups on it. mergeCollection upserts a batch inside one transaction,
 * matching rows by parameterID. Each merged row's localized rows are then merged through
 * SMParameterLocEDao. mergeCollection returns the parameterIDs it saw. Passing that list to
 * deleteNotUsedSMParameters removes every other parameter, together with its user parameters, via
 * SMUserParameterEDao. The remaining methods read, create, update or refresh single rows, and
 * build the list of parameters the current user can still add.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class SMParameterEDao extends GenericDao {

    /**
     * Returns the parameterID of every item in data, in input order and with duplicates kept,
     * which is the form deleteNotUsedSMParameters takes. A null data returns an empty list and
     * runs no transaction.
     */
    public static List<Long> mergeCollection(Collection<SMParameterE> data) throws SQLException {
        final List<Long> usedParamsIdList = new ArrayList<>();
        if (data != null) {
            getSMParameterDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (SMParameterE item : data) {
                        usedParamsIdList.add(item.getParameterID());
                        merge(item);
                    }

                    return null;
                }
            });
        }
        return usedParamsIdList;
    }

    /**
     * Deletes each parameter whose parameterID is not in usedIdList, each one through
     * deleteCascade. A null list deletes nothing.
     */
    public static void deleteNotUsedSMParameters(List<Long> usedIdList) throws SQLException {
        if (usedIdList != null) {
            final Dao<SMParameterE, Long> dao = getSMParameterDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    QueryBuilder<SMParameterE, Long> builder = dao.queryBuilder();
                    // Matches on parameterID, the key merge upserts by, not on the local id
                    // column.
                    builder.where().notIn("parameterID", usedIdList);
                    PreparedQuery<SMParameterE> preparedQuery = builder.prepare();

                    List<SMParameterE> result = dao.query(preparedQuery);

                    for (SMParameterE parameter : result) {
                        deleteCascade(parameter);
                    }

                    return null;
                }
            });
        }
    }


    /**
     * Upserts by parameterID. An existing row is updated from the incoming item and keeps its own
     * local id; otherwise the incoming object itself is inserted. The localized rows are then
     * pointed at the stored row before being merged, so they reference the persisted parameter
     * rather than the incoming copy.
     */
    protected static void merge(SMParameterE item) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        SMParameterE existingItem = findByField(dao, "parameterID", item.getParameterID());
        if (existingItem != null)
        {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            dao.create(existingItem);
        }

        if (existingItem.getLocalizedParameters() != null){
            for (SMParameterLocE locParameter: existingItem.getLocalizedParameters()) {
                locParameter.setParameter(existingItem);
            }
            SMParameterLocEDao.mergeCollection(existingItem.getLocalizedParameters());
        }
    }

    /**
     * Removes the user parameters first, each with its values via
     * SMUserParameterEDao.deleteCascade, and only then the parameter row itself.
     */
    protected static void deleteCascade(SMParameterE item) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        if (item.getUserParameters() != null){
            for (SMUserParameterE child : item.getUserParameters()) {
                SMUserParameterEDao.deleteCascade(child);
            }
        }
        dao.delete(item);
    }

    public static SMParameterE getSMParameterByUID(Long id) throws SQLException {
        SMParameterE smParams = findByField(getSMParameterDao(), "parameterID", id);
        return smParams;
    }

    /**
     * Lists the parameters the current user can still pick. ORMLite chains the where clauses left
     * to right, giving (ownerId IS NULL OR ownerId = user uid) AND id NOT IN the local ids of the
     * user's non-deleted user parameters.
     */
    public static List<SMParameterE> getAllItemsForMeatadataList() throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        // ownerId is compared with the uid from UserEDao, while the user parameters below are
        // filtered by HPModel's user id. If the lookup returns null, the chained getUid() throws.
        Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
        List<SMUserParameterE> userParameterList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
        List<Long> parameterIdList = new ArrayList<>();
        if (userParameterList != null){
            for (SMUserParameterE userParameter : userParameterList) {
                // User parameters with no linked parameter add nothing to the exclusion list.
                if (userParameter.getParameter() != null){
                    parameterIdList.add(userParameter.getParameter().getId());
                }
            }
        }
        QueryBuilder<SMParameterE, Long> builder = dao.queryBuilder();
        builder.where().isNull("ownerId").or().eq("ownerId", userUID).and().notIn("id", parameterIdList);
        PreparedQuery<SMParameterE> preparedQuery = builder.prepare();

        List<SMParameterE> result = dao.query(preparedQuery);
        return result;
    }

    public static void refresh(SMParameterE item) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        dao.refresh(item);
    }

    public static void update(SMParameterE parameter) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        dao.update(parameter);
    }

    /**
     * Inserts without any lookup, then links and inserts each localized row one by one. Unlike
     * merge, it does not match an existing parameterID and runs no transaction of its own.
     */
    public static void addParameter(SMParameterE parameter) throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        dao.create(parameter);

        if (parameter.getLocalizedParameters() != null){
            for (SMParameterLocE item : parameter.getLocalizedParameters()) {
                item.setParameter(parameter);
                SMParameterLocEDao.addParameterLoc(item);
            }
        }
    }

    /**
     * Loads every row just to test emptiness; returns true when there are none.
     */
    public static Boolean isEmpty() throws SQLException {
        Dao<SMParameterE, Long> dao = getSMParameterDao();
        List<SMParameterE> result = dao.queryForAll();
        if (result == null || result.size() == 0){
            return true;
        }
        return false;
    }

}
