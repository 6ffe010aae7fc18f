/*
 * Upserts lab analysis values and prunes the ones that are no longer referenced. mergeCollection
 * matches each incoming value on alias, marker and analysis, updates or creates it, and returns
 * the database ids it touched. LabAnalysisTypeEDao passes the value ids collected over a whole
 * merge to deleteNotUsedLabAnalysisValues, which deletes every other value row.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisValueEDao extends GenericDao {

    /**
     * The id list is filled inside the transaction callable and returned after runInTransaction
     * finishes; null data returns an empty list.
     */
    public static List<Long> mergeCollection(final Collection<LabAnalysisValueE> data) throws SQLException {
        final List<Long> usedIdList = new ArrayList<>();

        if (data != null) {
            final Dao<LabAnalysisValueE, Long> dao = getLAVDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LabAnalysisValueE item : data) {

                        QueryBuilder<LabAnalysisValueE, Long> builder = dao.queryBuilder();
                        // A null marker needs isNull because SQL equality never matches NULL;
                        // without this branch, an unmarked value would not be found and would be
                        // inserted again on every merge.
                        if (item.getMarker() != null) {
                            builder.where().eq("alias", item.getAlias()).and().eq("marker", item.getMarker()).and().eq("analysis", item.getAnalysis());
                        } else {
                            builder.where().eq("alias", item.getAlias()).and().isNull("marker").and().eq("analysis", item.getAnalysis());
                        }
                        final PreparedQuery<LabAnalysisValueE> preparedQuery = builder.prepare();

                        // If several rows share the same alias, marker and analysis, only the
                        // first one returned is updated.
                        LabAnalysisValueE existingItem = dao.queryForFirst(preparedQuery);
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);

                        } else {
                            existingItem = item;
                            dao.create(existingItem);

                        }
                        // For new rows the id is read after create, which is when ORMLite fills in
                        // a generated id.
                        usedIdList.add(existingItem.getId());
                    }
                    return null;
                }
            });
        }
        return usedIdList;
    }

    /**
     * Deletes every value whose primary id is not in usedIdList, with no cascade; a null list
     * deletes nothing. Example: stored ids 1, 2 and 3 with used ids 1 and 3 delete only row 2.
     */
    public static void deleteNotUsedLabAnalysisValues(final List<Long> usedIdList) throws SQLException {

        if (usedIdList != null) {
            final Dao<LabAnalysisValueE, Long> dao = getLAVDao();

            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<LabAnalysisValueE, Long> builder = dao.queryBuilder();
                    builder.where().notIn("id", usedIdList);
                    PreparedQuery<LabAnalysisValueE> preparedQuery = builder.prepare();
                    List<LabAnalysisValueE> result = dao.query(preparedQuery);
                    for (LabAnalysisValueE item : result) {
                        dao.delete(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Reloads each value in place and returns the same instances; null input gives an empty list.
     */
    public static List<LabAnalysisValueE> refreshWithoutSubCollections(final Collection<LabAnalysisValueE> data) throws SQLException {
        Dao<LabAnalysisValueE, Long> dao = getLAVDao();
        List<LabAnalysisValueE> result = new ArrayList<>();
        if (data != null) {
            for (LabAnalysisValueE item : data) {
                dao.refresh(item);
                result.add(item);
            }
            return result;
        } else {
            return result;
        }
    }

    public static void refreshWithoutSubCollections(final LabAnalysisValueE item) throws SQLException {
        Dao<LabAnalysisValueE, Long> dao = getLAVDao();
        dao.refresh(item);
    }
}
