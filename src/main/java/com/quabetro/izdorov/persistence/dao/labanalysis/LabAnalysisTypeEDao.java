/*
 * Synchronises lab analysis group types with the local ORMLite database and reads them back.
 * mergeCollection upserts each incoming type by its groupTypeID and points its localized entries
 * and analyses at the stored row. It merges those children through their own DAOs and collects the
 * ids they report as used. After every type is processed, it deletes the types, analyses, groups
 * and values left unused. The refresh helpers reload rows with dao.refresh, and the sub-collection
 * variant also reloads each type's analyses through LabAnalysisEDao.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.other.labtest.LabAnalysisUsedItem;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisTypeEDao extends GenericDao {

    /**
     * Null data does nothing, so nothing is deleted either; an empty collection still reaches the
     * four delete steps with empty used-id lists.
     */
    public static void mergeCollection(final Collection<LabAnalysisGroupTypeE> data) throws SQLException {

        if (data!=null) {
            final Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<Long> usedTypeIdList = new ArrayList<>();
                    // Gathers the analysis, group and value ids from every
                    // LabAnalysisEDao.mergeCollection call across all types, so the final deletes
                    // see the union rather than only the last type's ids.
                    LabAnalysisUsedItem usedIdList = new LabAnalysisUsedItem();

                    for (LabAnalysisGroupTypeE item : data) {


                        // Matching uses the groupTypeID column, not the primary key: an incoming
                        // type with groupTypeId 7 updates the stored row whose groupTypeID is 7,
                        // and only an unmatched id creates a new row.
                        LabAnalysisGroupTypeE existingItem = findByField(dao, "groupTypeID", item.getGroupTypeId());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);

                        } else {
                            existingItem = item;
                            dao.create(existingItem);

                        }

                        // The incoming groupTypeId is recorded because
                        // deleteNotUsedLabAnalysisGroupType compares against the groupTypeID
                        // column, not the primary id.
                        usedTypeIdList.add(item.getGroupTypeId());

                        // Back-references are set to the stored row before merging, so each
                        // localized child's foreign key refers to a type that already exists in
                        // the table.
                        if (existingItem.getLocalizedAnalysisGroupTypes() != null) {
                            for (LabAnalysisGroupTypeLocE locGroupType : existingItem.getLocalizedAnalysisGroupTypes()) {
                                locGroupType.setAnalysisGroupType(existingItem);
                            }
                            LabAnalysisGroupTypeLocEDao.mergeCollection(existingItem.getLocalizedAnalysisGroupTypes());
                        }

                        if (existingItem.getAnalysis() != null) {
                            for (LabAnalysisE labAnalysis : existingItem.getAnalysis()) {
                                labAnalysis.setGroupType(existingItem);
                            }
                            // The returned LabAnalysisUsedItem lists the analysis, group and value
                            // ids that were kept; they are appended to the running totals.
                            LabAnalysisUsedItem usedId =  LabAnalysisEDao.mergeCollection(existingItem.getAnalysis());
                            usedIdList.getAnalysisIdList().addAll(usedId.getAnalysisIdList());
                            usedIdList.getAnalysisGroupIdList().addAll(usedId.getAnalysisGroupIdList());
                            usedIdList.getAnalysisValueIdList().addAll(usedId.getAnalysisValueIdList());
                        }
                    }
                    // The deletes run only after the loop, because running them per type would
                    // remove rows that belong to types not yet merged. Group types go first, with
                    // their analyses cascaded, then any analyses, groups and values missing from
                    // the collected lists.
                    deleteNotUsedLabAnalysisGroupType(usedTypeIdList);
                    LabAnalysisEDao.deleteNotUsedLabAnalysis(usedIdList.getAnalysisIdList());
                    LabAnalysisGroupEDao.deleteNotUsedLabAnalysisGroup(usedIdList.getAnalysisGroupIdList());
                    LabAnalysisValueEDao.deleteNotUsedLabAnalysisValues(usedIdList.getAnalysisValueIdList());
                    return null;
                }
            });
        }
    }

    /**
     * Removes each group type whose groupTypeID is absent from usedIdList, through deleteCascade;
     * a null list skips deletion entirely.
     */
    public static void deleteNotUsedLabAnalysisGroupType(final List<Long> usedIdList) throws SQLException {

        if (usedIdList!=null) {
            final Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();

            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<LabAnalysisGroupTypeE, Long> builder = dao.queryBuilder();
                    builder.where().notIn("groupTypeID", usedIdList);
                    PreparedQuery<LabAnalysisGroupTypeE> preparedQuery = builder.prepare();
                    List<LabAnalysisGroupTypeE> result = dao.query(preparedQuery);
                    for (LabAnalysisGroupTypeE item : result) {
                        deleteCascade(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Child analyses are deleted before the type row, so no analysis is left pointing at a removed
     * type; a null analysis collection deletes only the type.
     */
    private static void deleteCascade(LabAnalysisGroupTypeE item) throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();

        if (item.getAnalysis()!=null){
            for (LabAnalysisE child:item.getAnalysis()){
                LabAnalysisEDao.deleteCascade(child);
            }
        }

        dao.delete(item);

    }


    public static List<LabAnalysisGroupTypeE> getAllALTypes() throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        List<LabAnalysisGroupTypeE> result = dao.queryForAll();
        if (result != null && result.size() > 0) {
            for (LabAnalysisGroupTypeE item : result) {
                item.setAnalysis(LabAnalysisEDao.refreshWithSubCollections(item.getAnalysis()));
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Reloads each type in place by its id, then its analyses with their own sub-collections; null
     * input yields an empty list rather than null.
     */
    public static List<LabAnalysisGroupTypeE> refreshWithSubCollections(final Collection<LabAnalysisGroupTypeE> data) throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        List<LabAnalysisGroupTypeE> result = new ArrayList<>();

        if (data!=null) {
            for (LabAnalysisGroupTypeE item : data) {
                dao.refresh(item);
                item.setAnalysis(LabAnalysisEDao.refreshWithSubCollections(item.getAnalysis()));
                result.add(item);
            }
            return result;
        } else {
            return result;
        }
    }

    public static List<LabAnalysisGroupTypeE> refreshWithoutSubCollections(final Collection<LabAnalysisGroupTypeE> data) throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        List<LabAnalysisGroupTypeE> result = new ArrayList<>();
        if (data!=null) {
            for (LabAnalysisGroupTypeE item : data) {
                dao.refresh(item);
                result.add(item);
            }
            return result;
        } else {
            return result;
        }
    }

    public static void refreshWithoutSubCollections(final LabAnalysisGroupTypeE item) throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        dao.refresh(item);
    }

    /**
     * Looks up by groupTypeID, the same key mergeCollection matches on, not by the primary key.
     */
    public static LabAnalysisGroupTypeE getLATypeByUID(Long uid) throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> dao = getLATypeDao();
        LabAnalysisGroupTypeE result = findByField(dao, "groupTypeID", uid);
        return result;
    }


    /**
     * True only when countOf reports zero rows in the group type table.
     */
    public static boolean isEmpty() throws SQLException {
        Dao<LabAnalysisGroupTypeE, Long> adminDao = getLATypeDao();
        long count = adminDao.countOf();
        return count == 0;
    }
}
