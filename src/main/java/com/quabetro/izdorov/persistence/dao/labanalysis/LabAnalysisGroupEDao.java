/*
 * Inserts or updates LabAnalysisGroupE rows, identifying each by its owning LabAnalysisE together
 * with its groupId, and returns the database ids of the saved rows.
 * LabAnalysisEDao.mergeCollection calls it and collects those ids. deleteNotUsedLabAnalysisGroup
 * later removes every group whose id is missing from such a list. The remaining methods refresh,
 * count and look up groups.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisGroupEDao extends GenericDao {

    /**
     * Each item's labAnalysis must already be set, because the match query below filters on it.
     * The returned ids follow the input order, and a null collection yields an empty list.
     */
    public static List<Long> mergeCollection(final Collection<LabAnalysisGroupE> data) throws SQLException {
        final List<Long> usedGroupIdList = new ArrayList<Long>();
        if (data != null) {
            final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (LabAnalysisGroupE item : data) {
                        QueryBuilder<LabAnalysisGroupE, Long> builder = dao.queryBuilder();
                        // Passing the analysis entity to eq makes ORMLite compare the foreign
                        // column with that analysis's id.
                        builder.where()
                                .eq("labAnalysis", item.getLabAnalysis())
                                .and()
                                .eq("groupId", item.getGroupId());
                        PreparedQuery<LabAnalysisGroupE> preparedQuery = builder.prepare();

                        LabAnalysisGroupE existingItem = dao.queryForFirst(preparedQuery);
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }


                        // The id comes from the object that was saved: the stored row's own id on
                        // update, or the id item holds after create.
                        usedGroupIdList.add(existingItem.getId());
                    }
                    return null;
                }
            });
        }
        return usedGroupIdList;
    }

    /**
     * Unlike LabAnalysisEDao.deleteNotUsedLabAnalysis, this compares database ids in column id.
     * The query is not limited to one analysis, so the list must hold the ids of every group to
     * keep across all analyses.
     */
    public static void deleteNotUsedLabAnalysisGroup(final List<Long> usedIdList) throws SQLException {
        if (usedIdList != null) {
            final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    QueryBuilder<LabAnalysisGroupE, Long> builder = dao.queryBuilder();
                    builder.where().notIn("id", usedIdList);
                    PreparedQuery<LabAnalysisGroupE> preparedQuery = builder.prepare();

                    List<LabAnalysisGroupE> result = dao.query(preparedQuery);
                    if (result != null) {
                        delete(result);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Rows are removed one at a time through the single-item overload below.
     */
    private static void delete(List<LabAnalysisGroupE> items) throws SQLException {
        if (items != null) {
            for (LabAnalysisGroupE item : items) {
                delete(item);
            }
        }
    }

    private static void delete(LabAnalysisGroupE item) throws SQLException {
        final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        dao.delete(item);
    }

    public static List<LabAnalysisGroupE> getAllALGroup() throws SQLException {
        final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        return dao.queryForAll();
    }

    public static List<LabAnalysisGroupE> refreshWithoutSubCollections(Collection<LabAnalysisGroupE> data) throws SQLException {
        final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        List<LabAnalysisGroupE> result = new ArrayList<LabAnalysisGroupE>();
        if (data != null) {
            for (LabAnalysisGroupE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void refreshWithoutSubCollections(LabAnalysisGroupE item) throws SQLException {
        LabAnalysisGroupEDao.getLAGDao().refresh(item);
    }

    /**
     * True only when countOf reports zero rows.
     */
    public static boolean isEmpty() throws SQLException {
        return LabAnalysisGroupEDao.getLAGDao().countOf() == 0;
    }

    /**
     * Looks up by groupId alone. mergeCollection identifies rows by analysis and groupId together,
     * so several rows can share a groupId; getLAGByUIdAndAnalysis narrows the lookup to one
     * analysis.
     */
    public static LabAnalysisGroupE getLAGByUID(Long groupId) throws SQLException {
        return findByField(LabAnalysisGroupEDao.getLAGDao(), "groupId", groupId);
    }

    /**
     * This is the same filter that mergeCollection uses to find an existing group; it returns the
     * first match or null.
     */
    public static LabAnalysisGroupE getLAGByUIdAndAnalysis(LabAnalysisE labAnalysis, Long groupId) throws SQLException {
        final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        QueryBuilder<LabAnalysisGroupE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("labAnalysis", labAnalysis)
                .and()
                .eq("groupId", groupId);
        PreparedQuery<LabAnalysisGroupE> preparedQuery = builder.prepare();

        LabAnalysisGroupE item = dao.queryForFirst(preparedQuery);
        return item;
    }

    /**
     * Returns every group whose foreign key points at this analysis.
     */
    public static List<LabAnalysisGroupE> getLAGByAnalysis(LabAnalysisE labAnalysis) throws SQLException {
        final Dao<LabAnalysisGroupE, Long> dao = getLAGDao();
        QueryBuilder<LabAnalysisGroupE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("labAnalysis", labAnalysis);
        PreparedQuery<LabAnalysisGroupE> preparedQuery = builder.prepare();

        return dao.query(preparedQuery);
    }
}
