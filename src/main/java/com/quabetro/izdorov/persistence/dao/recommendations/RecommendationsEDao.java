/*
 * Keeps the current user's recommendations in the local database in step with a downloaded set and
 * tracks their sync state. mergeCollection works inside one transaction: merge upserts each
 * recommendation by "recommendationID" and hands its list items to RecommendationListItemEDao,
 * then each stored recommendation of the user whose id was not just merged is deleted with its
 * items, optionally only within given dates. add, update, markAsSync and markAsInProgress set
 * SyncStatus before writing, and getAllUnsyncRecommendations reads rows still to be sent. The user
 * always comes from HPModel's current user id.
 */
package com.quabetro.izdorov.persistence.dao.recommendations;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationListItemE;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class RecommendationsEDao extends GenericDao {

    /**
     * A null dateList widens the cleanup to all of the user's recommendations; a non-null one
     * limits it to rows whose "date" is in the list. Null data merges nothing, yet the cleanup
     * query still runs.
     */
    public static void mergeCollection(final Collection<RecommendationsE> data, final List<Date> dateList) throws SQLException {
        runInTransaction(getHelper(),
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();

                        List<RecommendationsE> usedItems = new ArrayList<RecommendationsE>();
                        if (data != null) {
                            for (final RecommendationsE item : data) {
                                RecommendationsE mergedItem = merge(item);
                                usedItems.add(mergedItem);
                            }
                        }

                        // find old recommendations and delete them
                        QueryBuilder<RecommendationsE, Long> queryBuilder = dao.queryBuilder();
                        // Ids are read after merge, so newly created rows already carry their
                        // generated ids. Example: merged ids [4, 7] with dateList [d1] remove the
                        // user's rows dated d1 whose id is neither 4 nor 7; rows on other dates
                        // stay.
                        List<Long> usedItemFields = getFieldIdList(usedItems);
                        if (dateList == null) {
                            queryBuilder.where().eq("user", HPModel.getInstance().getUserId()).and().notIn("id", usedItemFields);
                        } else {
                            queryBuilder.where()
                                    .eq("user", HPModel.getInstance().getUserId()).and()
                                    .notIn("id", usedItemFields).and()
                                    .in("date", dateList);
                        }

                        List<RecommendationsE> result = dao.query(queryBuilder.prepare());
                        // deleteCascade is used rather than delete so the list items of each
                        // dropped recommendation are removed too.
                        for (RecommendationsE recommendation : result) {
                            deleteCascade(recommendation);
                        }

                        return null;
                    }
                });
    }

    /**
     * Looks up the stored row by "recommendationID" for the user. A found row takes the incoming
     * values and keeps its id; otherwise the incoming object is inserted and flagged new.
     */
    private static RecommendationsE merge(RecommendationsE item) throws SQLException {
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        RecommendationsE existingItem = findByFieldAndUser(dao, "recommendationID", item.getRecommendationID(), "user");
        boolean isNewRecommendation = false;
        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
            // The kept row takes over the incoming list items, so the item merge below works on
            // the downloaded items.
            existingItem.setListItems(item.getListItems());
        } else {
            existingItem = item;
            dao.create(existingItem);
            isNewRecommendation = true;
        }

        // Each child points back to the kept row before saving, so its "recommenradion" column
        // holds the stored row's id, not that of the incoming copy.
        if (existingItem.getListItems() != null) {
            for (RecommendationListItemE child : existingItem.getListItems()) {
                child.setRecommenradion(existingItem);
            }
        }
        // isNewRecommendation is passed as isNewUserAction: for a new row the delete of old items
        // is skipped, for an existing row its items are deleted and recreated.
        RecommendationListItemEDao.mergeCollection(existingItem.getId(), (List) existingItem.getListItems(), isNewRecommendation);
        return existingItem;
    }

    /**
     * Returns only the current user's rows. With isRefreshListItems true, each non-null items
     * collection is replaced by a list of the same items reloaded from the database; both branches
     * return the same list.
     */
    public static List<RecommendationsE> getAllRecommendations(boolean isRefreshListItems) throws SQLException {
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        QueryBuilder<RecommendationsE, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("user", HPModel.getInstance().getUserId());
        PreparedQuery<RecommendationsE> preparedQuery = queryBuilder.prepare();
        final List<RecommendationsE> list = dao.query(preparedQuery);
        if (isRefreshListItems) {
            for (RecommendationsE item : list) {
                if (item.getListItems() != null) {
                    item.setListItems(RecommendationListItemEDao.refresh(item.getListItems()));
                }
            }
            return list;
        } else {
            return list;
        }

    }

    /**
     * Items are deleted one by one before the parent row; delete below removes the parent alone.
     */
    public static void deleteCascade(final RecommendationsE item) throws SQLException {
        if (item.getListItems() != null) {
            for (RecommendationListItemE value : item.getListItems()) {
                RecommendationListItemEDao.delete(value);
            }
        }
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        dao.delete(item);
    }

    public static void delete(final RecommendationsE item) throws SQLException {
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        dao.delete(item);
    }

    public static void add(RecommendationsE item) throws SQLException {
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        // NOT_SYNC is what lets getAllUnsyncRecommendations pick the new row up.
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        dao.create(item);
    }

    public static void update(RecommendationsE item) throws SQLException {
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        dao.update(item);
    }

    public static void markAsSync(RecommendationsE item) throws SQLException {
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        item.setSyncStatus(SyncStatus.SYNC);
        dao.update(item);
    }

    public static void markAsInProgress(RecommendationsE item) throws SQLException {
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        item.setSyncStatus(SyncStatus.IN_PROGRESS);
        dao.update(item);
    }

    /**
     * Collects database ids from getId, not recommendationID, in input order; these feed the notIn
     * filter.
     */
    private static List<Long> getFieldIdList(List<RecommendationsE> items) {
        List<Long> result = new ArrayList<Long>();
        for (RecommendationsE item : items) {
            result.add(item.getId());
        }
        return result;
    }

    /**
     * A DeleteBuilder without a where clause removes every recommendation row of all users,
     * leaving list items in place.
     */
    private static void deleteAllData() throws SQLException {
        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        DeleteBuilder<RecommendationsE, Long> deleteBuilder = dao.deleteBuilder();
        PreparedDelete<RecommendationsE> preparedDelete = deleteBuilder.prepare();
        dao.delete(preparedDelete);
    }

    private static void deleteOldData() throws SQLException {
        // The cutoff is DateUtil.initDate of now moved back one day; rows whose dueDate is at or
        // before it are deleted, for all users and without their list items.
        Date until = DateUtil.addDays(DateUtil.initDate(new Date()), -1);

        final Dao<RecommendationsE, Long> dao = getRecommendationsDao();
        DeleteBuilder<RecommendationsE, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("dueDate", until);
        PreparedDelete<RecommendationsE> preparedDelete = deleteBuilder.prepare();
        dao.delete(preparedDelete);
    }

    public static List<RecommendationsE> getAllUnsyncRecommendations() throws SQLException {
        return getAllUnsyncDataByUser(getRecommendationsDao(), "syncStatus", "user");
    }

}
