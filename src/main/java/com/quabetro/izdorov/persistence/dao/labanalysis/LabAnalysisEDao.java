/*
 * Synchronizes stored LabAnalysisE rows and their child rows with an incoming collection.
 * mergeCollection matches each analysis by analysisID and inserts or updates it. It then links
 * localized entries and groups back to the saved analysis and hands them and the values to their
 * own DAOs. Along the way it collects the ids it touched in a LabAnalysisUsedItem. The analysis id
 * list can then go to deleteNotUsedLabAnalysis, which cascades deletes through deleteCascade. The
 * rest are refresh and lookup helpers.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.other.labtest.LabAnalysisUsedItem;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisEDao extends GenericDao {
    /**
     * A null collection returns an empty LabAnalysisUsedItem without opening a transaction.
     */
    public static LabAnalysisUsedItem mergeCollection(final Collection<LabAnalysisE> data) throws SQLException {
        final LabAnalysisUsedItem usedIdList = new LabAnalysisUsedItem();
        if (data != null) {
            final Dao<LabAnalysisE, Long> dao = getLADao();
            // The loop runs as a Callable handed to GenericDao's runInTransaction, so data and
            // usedIdList are final and the result object is filled from inside the callback.
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LabAnalysisE item : data) {
                        LabAnalysisE existingItem = LabAnalysisEDao.findByField(dao, "analysisID", item.getAnalysisId());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            // After this branch, existingItem is the object that was saved in both
                            // cases, and the child steps below work on it.
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        // The analysis list receives the external analysisID, whereas the group
                        // and value lists receive whatever their DAOs' mergeCollection return.
                        usedIdList.getAnalysisIdList().add(item.getAnalysisId());

                        // Children are read from existingItem, so after an update they are
                        // whatever LabAnalysisE.update left on the stored object.
                        if(existingItem.getLocalizedAnalysis() != null){
                            for(LabAnalysisLocE locAnalysis : existingItem.getLocalizedAnalysis()){
                                // Each localized entry is pointed at the saved analysis before it
                                // is merged, so it is stored against that analysis.
                                locAnalysis.setAnalysis(existingItem);
                            }
                            LabAnalysisLocEDao.mergeCollection(existingItem.getLocalizedAnalysis());
                        }

                        if (existingItem.getGroups() != null) {
                            for (LabAnalysisGroupE group : existingItem.getGroups()) {
                                // LabAnalysisGroupEDao.mergeCollection matches stored groups by
                                // labAnalysis plus groupId. Setting this link first makes that
                                // match use the saved analysis.
                                group.setLabAnalysis(existingItem);
                            }
                            usedIdList.getAnalysisGroupIdList().addAll(
                                    LabAnalysisGroupEDao.mergeCollection(existingItem.getGroups()));
                        }

                        // Values are merged as they are; no back-reference is set on them here.
                        if (existingItem.getAnalysisValues() != null) {
                            usedIdList.getAnalysisValueIdList().addAll(
                                    LabAnalysisValueEDao.mergeCollection(existingItem.getAnalysisValues()));
                        }
                    }
                    return null;
                }
            });
        }
        return usedIdList;
    }

    /**
     * Deletes every analysis whose analysisID is not in the list, each through deleteCascade
     * inside one runInTransaction call. A null list skips everything.
     */
    public static void deleteNotUsedLabAnalysis(final List<Long> usedIdList) throws SQLException {
        if (usedIdList != null) {
            final Dao<LabAnalysisE, Long> dao = getLADao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<LabAnalysisE, Long> builder = dao.queryBuilder();
                    builder.where().notIn("analysisID", usedIdList);
                    PreparedQuery<LabAnalysisE> preparedQuery = builder.prepare();
                    List<LabAnalysisE> result = dao.query(preparedQuery);

                    for(LabAnalysisE item : result){
                        deleteCascade(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * User analyses and localized entries held in the item's collections are deleted before the
     * analysis row. Groups and values are not touched here.
     */
    public static void deleteCascade(LabAnalysisE item) throws SQLException {
        final Dao<LabAnalysisE, Long> dao = getLADao();

        if (item.getUserAnalysis() != null){
            for (UserLabAnalysisE child : item.getUserAnalysis())
                UserLabAnalysisEDao.delete(child);

        }

        if (item.getLocalizedAnalysis() != null){
            for (LabAnalysisLocE child : item.getLocalizedAnalysis())
                LabAnalysisLocEDao.delete(child);
        }

        dao.delete(item);
    }

    /**
     * Refreshes each analysis and replaces its userAnalysis collection with the list
     * UserLabAnalysisEDao.refresh returns; other child collections are left as they are.
     */
    public static List<LabAnalysisE> refreshWithSubCollections(Collection<LabAnalysisE> data) throws SQLException {
        final Dao<LabAnalysisE, Long> dao = getLADao();
        List<LabAnalysisE> result = new ArrayList<LabAnalysisE>();
        if (data != null) {
            for (LabAnalysisE item : data) {
                dao.refresh(item);
                item.setUserAnalysis(UserLabAnalysisEDao.refresh(item.getUserAnalysis()));
                result.add(item);
            }
        }
        return result;
    }

    public static List<LabAnalysisE> refreshWithoutSubCollections(Collection<LabAnalysisE> data) throws SQLException {
        final Dao<LabAnalysisE, Long> dao = getLADao();
        List<LabAnalysisE> result = new ArrayList<LabAnalysisE>();
        if (data != null) {
            for (LabAnalysisE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void refreshWithoutSubCollections(LabAnalysisE item) throws SQLException {
        LabAnalysisEDao.getLADao().refresh(item);
    }

    public static List<LabAnalysisE> getLAByType(LabAnalysisGroupTypeE type) throws SQLException {
        final Dao<LabAnalysisE, Long> dao = getLADao();
        QueryBuilder<LabAnalysisE, Long> builder = dao.queryBuilder();
        // Only the groupType column is requested, so the returned objects are partial; rows are
        // matched by the type's id.
        builder.selectColumns("groupType").where().eq("groupType", type.getId());
        PreparedQuery<LabAnalysisE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    public static List<LabAnalysisE> getAllLA() throws SQLException {
        final Dao<LabAnalysisE, Long> dao = getLADao();
        return dao.queryForAll();
    }

    public static LabAnalysisE getLAByUID(Long uid) throws SQLException {
        final Dao<LabAnalysisE, Long> dao = getLADao();
        return findByField(dao, "analysisID", uid);
    }

    /**
     * Loads every row and reports true when the result is null or has no rows.
     */
    public static Boolean isEmpty() throws SQLException {
        final Dao<LabAnalysisE, Long> dao = getLADao();
        final List<LabAnalysisE> result = dao.queryForAll();
        return result == null || result.size() == 0;
    }
}
