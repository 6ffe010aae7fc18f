/*
 * Static data-access helpers for meal records stored through ORMLite, built on GenericDao's
 * helper, transaction runner and DAO getters. Meals arriving from a sync are merged in one
 * runInTransaction call. Each meal is updated or created by its mealID, its tasks are pointed at
 * the stored meal and merged through MealTaskEDao, and the ids returned for all meals tell
 * MealTaskEDao which tasks in the date range to delete. Other methods query meals by owner,
 * template or sync status, refresh them with or without their tasks, stamp a sync status before
 * writing, and sum user action values per day for a chart.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.chart.DataUtils;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionValueEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MealEDao extends GenericDao {

    /**
     * Merges a whole incoming set for the range dateFrom to dateTo. When col is null, the link
     * cleanup and per-meal merging are skipped, but deleteNotUsedItems still runs with an empty id
     * list.
     */
    public static void mergeCollection(final Collection<MealE> col, final Date dateFrom, final Date dateTo) throws SQLException {
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<Long> allUsedItems = new ArrayList<>();
                if(col != null) {

                    // Clears the user's task/option links once, before any meal is merged, so the
                    // merges below start from an empty link table for this user.
                    TaskAndOptionValueLinkDao.deleteAllDataByUser();
                    for (final MealE item : col) {
                        allUsedItems.addAll(merge(item, dateFrom, dateTo));
                    }
                }
                // Runs after every meal has been merged, so ids from all meals are known before
                // anything in the range is deleted.
                MealTaskEDao.deleteNotUsedItems(allUsedItems, dateFrom, dateTo);
                return null;
            }
        });
    }

    /**
     * Finds an existing row by mealID. On a match it copies the incoming fields into the stored
     * object with update() and writes that object. Otherwise it inserts the incoming object
     * itself. It returns whatever MealTaskEDao.mergeCollection returns for the meal's tasks.
     */
    private static List<Long> merge(MealE item, Date dateFrom, Date dateTo) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        MealE itemFromDb = findByUID(item.getMealId());
        if(itemFromDb != null) {
            itemFromDb.update(item);
            dao.update(itemFromDb);
        } else {
            itemFromDb = item;
            dao.create(itemFromDb);
        }

        // Tasks are read from the stored instance after update(), and each is pointed back at that
        // instance so the task merge links them to the persisted meal.
        if(itemFromDb.getTasks() != null) {
            for(MealTaskE child : itemFromDb.getTasks()) {
                child.setMeal(itemFromDb);
            }
        }
        return MealTaskEDao.mergeCollection(itemFromDb.getTasks(), dateFrom, dateTo);
    }

    /**
     * Resolves the current user from HPModel's user id and matches ownerID against that user's
     * uid, not the internal id. With refreshSubCollections set, each result is refreshed in place
     * together with its tasks.
     */
    public static List<MealE> getAllData(boolean refreshSubCollections) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        QueryBuilder<MealE, Long> queryBuilder = dao.queryBuilder();
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        Where<MealE, Long> where = queryBuilder.where();
        where.eq("ownerID", user.getUid());
        PreparedQuery<MealE> preparedQuery = queryBuilder.prepare();
        List<MealE> list = dao.query(preparedQuery);
        if(refreshSubCollections && list != null) {
            for (MealE item : list) {
                refreshWithSubCollections(item);
            }
            return list;
        }
        return list;
    }

    public static List<MealE> getAllItemsByTemplateId(Long templateId) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        QueryBuilder<MealE, Long> queryBuilder = dao.queryBuilder();
        Where<MealE, Long> where = queryBuilder.where();
        where.eq("templateID", templateId);
        PreparedQuery<MealE> preparedQuery = queryBuilder.prepare();
        List<MealE> list = dao.query(preparedQuery);
        return list;
    }

    /**
     * Refreshes each meal in place and replaces its task collection with MealTaskEDao's refreshed
     * list. The returned list holds the same instances. A null input gives an empty list.
     */
    public static List<MealE> refreshWithSubCollections(Collection<MealE> collection) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        List<MealE> list = new ArrayList<>();
        if(collection != null) {
            for (MealE item : collection) {
                dao.refresh(item);
                if (item.getTasks() != null) {
                    item.setTasks(MealTaskEDao.refreshWithSubCollections(item.getTasks()));
                }
                list.add(item);
            }
            return list;
        }
        return list;
    }

    public static void refreshWithSubCollections(MealE item) throws SQLException {
        getMealDao().refresh(item);
        if(item.getTasks() != null) {
            item.setTasks(MealTaskEDao.refreshWithSubCollections(item.getTasks()));
        }
    }

    /**
     * Same as the collection version above, but the task collections are left untouched.
     */
    public static List<MealE> refreshWithoutSubCollections(Collection<MealE> collection) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        List<MealE> list = new ArrayList<>();
        if(collection != null) {
            for (MealE item : collection) {
                dao.refresh(item);
                list.add(item);
            }
            return list;
        }
        return list;
    }

    public static void refreshWithoutSubCollections(MealE item) throws SQLException {
        getMealDao().refresh(item);
    }

    /**
     * Deletes each task one by one through MealTaskEDao, then the meal row. These deletes run
     * outside any transaction here.
     */
    public static void deleteCascade(MealE item) throws SQLException {
        if(item.getTasks() != null) {
            for (MealTaskE value : item.getTasks()) {
                MealTaskEDao.delete(value);
            }
        }
        getMealDao().delete(item);
    }

    /**
     * New meals are marked NOT_SYNC_NEW before insert, so getAllUnsyncItems with that status will
     * find them.
     */
    public static void add(MealE item) throws SQLException {
        item.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
        getMealDao().create(item);
    }


    /**
     * Loads only the templateID column for rows where it is set, refreshes those rows to full
     * objects, then scans them for the largest id. For stored template ids 3, 7 and 5 it returns
     * 7. With no rows it returns 0.
     */
    public static long getMaxTemplateIdForDate(Date date) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        QueryBuilder<MealE, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.selectColumns("templateID").where().isNotNull("templateID");
        PreparedQuery<MealE> preparedQuery = queryBuilder.prepare();
        List<MealE> list = dao.query(preparedQuery);
        list = MealEDao.refreshWithoutSubCollections(list);
        long max = 0;
        for (MealE item : list) {
            if(item.getTemplateId() != null && item.getTemplateId() > max) {
                max = item.getTemplateId();
            }
        }
        return max;
    }

    /**
     * sync true stores SYNC. False stores NOT_SYNC_UPDATED, which marks the row as changed
     * locally.
     */
    public static void update(MealE item, boolean sync) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        if(sync) {
            item.setSyncStatus(SyncStatusEx.SYNC);
        } else {
            item.setSyncStatus(SyncStatusEx.NOT_SYNC_UPDATED);
        }
        dao.update(item);
    }

    public static void update(MealE item, SyncStatusEx sync) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        item.setSyncStatus(sync);
        dao.update(item);
    }

    public static void markAsSync(MealE item) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        item.setSyncStatus(SyncStatusEx.SYNC);
        dao.update(item);
    }

    public static List<MealE> getAllUnsyncItems(SyncStatusEx syncStatusE) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        QueryBuilder<MealE, Long> queryBuilder = dao.queryBuilder();
        Where<MealE, Long> where = queryBuilder.where();
        where.eq("syncStatus", syncStatusE);
        PreparedQuery<MealE> preparedQuery = queryBuilder.prepare();
        List<MealE> list = dao.query(preparedQuery);
        return list;
    }

    /**
     * Returns the first meal whose mealID matches, or null if there is none. merge relies on that
     * null to choose create over update.
     */
    public static MealE findByUID(Long uid) throws SQLException {
        Dao<MealE, Long> dao = getMealDao();
        QueryBuilder<MealE, Long> queryBuilder = dao.queryBuilder();
        Where<MealE, Long> where = queryBuilder.where();
        where.eq("mealID", uid);
        PreparedQuery<MealE> preparedQuery = queryBuilder.prepare();
        MealE item = dao.queryForFirst(preparedQuery);
        return item;
    }

    /**
     * Builds chart points for one action and parameter. Both bounds are normalised with
     * DateUtil.initDate. The method selects the current user's non-deleted actions in range,
     * fetches their values for the parameter, and sums clientValue per action date. Two actions on
     * the same date with values 2.5 and 1.5 give one point of 4.0. The result always has exactly
     * one inner list.
     */
    public static List<List<GraphData>> getGraphData(ActionE action, ActionCategoryParameterE actionCategoryParameterE, Date fromDate, Date toDate) throws SQLException {
        fromDate = DateUtil.initDate(fromDate);
        toDate = DateUtil.initDate(toDate);
        List<List<GraphData>> result = new ArrayList<>();
        Map<Date, GraphData> innerResultMap = new HashMap<>();
        Dao<UserActionE, Long> dao = getUserActionDao();
        QueryBuilder<UserActionE, Long> queryBuilder = dao.queryBuilder();

        // Only a few columns are selected. The getId() call below relies on ORMLite adding the id
        // column to a partial select.
        queryBuilder.selectColumns("date", "user", "deleteFlag").where().
                eq("user", HPModel.getInstance().getUserId()).and().
                eq("action", action.getId()).and().
                between("date", fromDate, toDate).and().
                eq("deleteFlag", false);

        PreparedQuery<UserActionE> preparedQuery = queryBuilder.prepare();
        List<UserActionE> userActionEList = dao.query(preparedQuery);
        Map<Long, Date> userActionIdList = new HashMap<>();
        if(userActionEList != null && userActionEList.size() > 0) {
            for (UserActionE item : userActionEList) {
                // Keyed by action id, so several actions may map to the same date. Those actions
                // are merged into one point below.
                userActionIdList.put(item.getId(), item.getDate());
            }
        }

        List<UserActionValueE> userActionValueList = UserActionValueEDao.getValuesByUserActionIdSet(userActionIdList.keySet(), actionCategoryParameterE);
        if(userActionValueList != null) {
            for (UserActionValueE item : userActionValueList) {
                Date date = userActionIdList.get(item.getUserAction().getId());
                // Points are grouped by Date equality, so only actions with identical date values
                // share a point.
                if(innerResultMap.containsKey(date)) {
                    GraphData graphData = innerResultMap.get(date);
                    graphData.setValue(graphData.getValue() + item.getClientValue().floatValue());
                } else {
                    GraphData graphData = new GraphData(userActionIdList.get(item.getUserAction().getId()), item.getClientValue().floatValue());
                    innerResultMap.put(date, graphData);
                }
            }
        }
        List<GraphData> resultList = new ArrayList<>();
        resultList.addAll(innerResultMap.values());
        // HashMap values come back in no set order, so the points are sorted by date before they
        // are returned.
        DataUtils.sortByDate(resultList);
        result.add(resultList);
        return result;
    }

    /**
     * Delegates to GenericDao's generic unsynced-row query, using syncStatus as the status column.
     */
    public static List<MealE> getAllUnsyncData() throws SQLException {
        return getAllUnsyncData(getMealDao(), "syncStatus");
    }
}
