/*
 * Stores the current user's lab analysis results and answers the app's queries on them. The
 * queries built here all filter on the user id from HPModel, and the list and date queries also
 * skip rows with deleteFlag set. mergeCollection applies a server batch for a date window: it
 * upserts rows as SYNC by analysis and date, then hard-deletes the user's rows in the window that
 * the batch left out. A local removal instead flags rows as deleted and NOT_SYNC, and markAsSync
 * later sets them back to SYNC.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.chart.DataUtils;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class UserLabAnalysisEDao extends GenericDao {

    /**
     * Example: with from at day 1 and to at day 7, a batch holding rows A and B keeps both. It
     * deletes a stored row C dated day 3 and leaves a row dated day 10 alone, because the
     * inclusive BETWEEN bounds the delete to the window. The delete ignores syncStatus and
     * deleteFlag.
     */
    public static void mergeCollection(final Collection<UserLabAnalysisE> data, final Date from, final Date to) throws SQLException {

        if (data != null) {
            final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<Long> usedUserLAIdList = new ArrayList<>();

                    // The nested call opens its own runInTransaction inside this one; its ids,
                    // covering both updated and newly created rows, are the ones the delete below
                    // must spare.
                    usedUserLAIdList.addAll(UserLabAnalysisEDao.addOrUpdateUserLabAnalysisList(data, SyncStatus.SYNC));

                    DeleteBuilder<UserLabAnalysisE, Long> builder = dao.deleteBuilder();
                    builder.where().eq("user", HPModel.getInstance().getUserId()).and().notIn("id", usedUserLAIdList).and().between("date", from, to);
                    PreparedDelete<UserLabAnalysisE> preparedDelete = builder.prepare();
                    dao.delete(preparedDelete);

                    return null;
                }
            });
        }
    }

    public static List<Long> addOrUpdateUserLabAnalysisList(final Collection<UserLabAnalysisE> items, final SyncStatus syncStatus) throws SQLException {
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        final List<Long> usedUserLAIdList = new ArrayList<>();
        if (items != null) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (UserLabAnalysisE item : items) {
                        // Each item is stamped with the given status before matching, so both an
                        // updated row and a newly created one carry it.
                        item.setSyncStatus(syncStatus);

                        // Matches on the analysis' analysisId and the exact date for the current
                        // user. The lookup falls back to soft-deleted rows, so a row flagged as
                        // deleted is updated in place rather than duplicated.
                        UserLabAnalysisE existingItem = getULAByAnalysisAndUserAndDate(item.getAnalysis().getAnalysisId(), item.getDate());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }

                        // For new rows the id is read after create, when ORMLite has filled in the
                        // generated id.
                        usedUserLAIdList.add(existingItem.getId());
                    }
                    return null;
                }
            });
        }
        return usedUserLAIdList;
    }

    /**
     * Returns null, not an empty list, when date is null; otherwise it returns the user's
     * non-deleted rows on exactly that date.
     */
    public static List<UserLabAnalysisE> getAllUserLAByDateAndUser(Date date) throws SQLException {
        List<UserLabAnalysisE> list = null;
        if (date != null) {
            final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
            QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
            builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and().eq("deleteFlag", false);
            PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
            list = dao.query(preparedQuery);
            return list;
        } else {
            return list;
        }
    }

    /**
     * Collects the analysisId of each matching row rather than its primary id, one entry per row,
     * so repeated analyses stay repeated.
     */
    public static List<Long> getAllAnalysisIdByDateAndUser(Date date) throws SQLException {
        List<Long> idList = new ArrayList<>();
        List<UserLabAnalysisE> userLAList = getAllUserLAByDateAndUser(date);
        for (UserLabAnalysisE item : userLAList) {
            idList.add(item.getAnalysis().getAnalysisId());
        }
        return idList;
    }

    public static List<UserLabAnalysisE> getAllUserLAByDateAndAnalysisAndUser(Date date, LabAnalysisE analysis) throws SQLException {
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and().eq("analysis", analysis.getId()).and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> result = dao.query(preparedQuery);
        return result;
    }

    /**
     * Turns the type into the primary ids of its analyses, then asks for the distinct dates on
     * which the user has any non-deleted result for one of them. Only the date column is selected,
     * so the returned entities are used solely for getDate.
     */
    public static List<Date> getAllDatesByTypeAndUser(LabAnalysisGroupTypeE type) throws SQLException {
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();

        List<LabAnalysisE> list = LabAnalysisEDao.getLAByType(type);
        List<Long> idList = new ArrayList<>();
        for (LabAnalysisE item : list) {
            idList.add(item.getId());
        }

        builder.distinct().selectColumns("date").where().eq("user", HPModel.getInstance().getUserId()).and().in("analysis", idList).and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> userList = dao.query(preparedQuery);
        List<Date> result = new ArrayList<>();
        for (UserLabAnalysisE item : userList) {
            result.add(item.getDate());
        }

        return result;
    }

    public static List<UserLabAnalysisE> getAllUserLabAnalisysByTypeAndUser(LabAnalysisE analisys) throws SQLException {
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();

        builder.where().eq("user", HPModel.getInstance().getUserId()).and().in("analysis", analisys).and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> userList = dao.query(preparedQuery);
        return userList;
    }

    /**
     * Picks the row with the latest date. Equal dates also replace the current pick, so ties go to
     * the last row in query order. Example: dates day 2, day 5 and day 5 pick the third row. A row
     * with a null date is chosen only if it comes first.
     */
    public static UserLabAnalysisE getLastUserLabAnalisysByTypeAndUser(LabAnalysisE analisys) throws SQLException {
        UserLabAnalysisE maxULA = null;
        List<UserLabAnalysisE> userList = getAllUserLabAnalisysByTypeAndUser(analisys);
        if (userList != null && userList.size() > 0) {
            maxULA = userList.get(0);
            for (UserLabAnalysisE item : userList) {
                if (item.getDate() != null && (item.getDate().after(maxULA.getDate()) || item.getDate().equals(maxULA.getDate()))) {
                    maxULA = item;
                }
            }
            return maxULA;
        } else {
            return maxULA;
        }
    }


    public static List<UserLabAnalysisE> getAllUserLAByUser() throws SQLException {
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        builder.distinct().where().eq("user", HPModel.getInstance().getUserId()).and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    public static List<Date> getAllDatesByUser() throws SQLException {
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        // The user is fixed by the filter, so distinct pairs of date and user amount to one entry
        // per date.
        builder.distinct().selectColumns("date", "user").where().eq("user", HPModel.getInstance().getUserId()).and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> list = dao.query(preparedQuery);
        List<Date> result = new ArrayList<>();
        for (UserLabAnalysisE item : list) {
            result.add(item.getDate());
        }

        return result;
    }

    public static List<Date> getAllDatesByUserAndAnalysisType(LabAnalysisGroupTypeE type) throws SQLException {
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        List<LabAnalysisE> labAnalysisList = new ArrayList<>();
        labAnalysisList.addAll(LabAnalysisEDao.getLAByType(type));
        // Same as getAllDatesByUser, except that the type's analysis entities are passed to in to
        // limit which rows count.
        builder.distinct().selectColumns("date", "user").where().eq("user", HPModel.getInstance().getUserId()).and().eq("deleteFlag", false).and().in("analysis", labAnalysisList);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> list = dao.query(preparedQuery);
        List<Date> result = new ArrayList<>();
        for (UserLabAnalysisE item : list) {
            result.add(item.getDate());
        }

        return result;
    }

    /**
     * Builds one chart series for the analysis. It takes rows inside the inclusive window, after
     * both bounds pass through DateUtil.initDate, and keeps only rows with a numValue so that
     * floatValue has a number to convert. The series is sorted with DataUtils, and the outer list
     * always holds exactly this one series, empty when nothing matches.
     */
    public static List<List<GraphData>> getGraphData(LabAnalysisE analysis, Date fromDate, Date toDate) throws SQLException {
        Date from = DateUtil.initDate(fromDate);
        Date to = DateUtil.initDate(toDate);

        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().between("date", from, to).and().eq("analysis", analysis.getId()).and().isNotNull("numValue").and().eq("deleteFlag", false);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        List<UserLabAnalysisE> list = dao.query(preparedQuery);
        List<List<GraphData>> result = new ArrayList<>();
        List<GraphData> resultList = new ArrayList<>();
        for (UserLabAnalysisE item : list) {
            resultList.add(new GraphData(item.getDate(), item.getNumValue().floatValue()));
        }
        DataUtils.sortByDate(resultList);
        result.add(resultList);
        return result;
    }


    /**
     * Reloads each row in place and returns the same instances in their original order.
     */
    public static List<UserLabAnalysisE> refresh(final Collection<UserLabAnalysisE> data) throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        List<UserLabAnalysisE> result = new ArrayList<>();
        for (UserLabAnalysisE item : data) {
            dao.refresh(item);
            result.add(item);
        }
        return result;
    }

    public static void refresh(final UserLabAnalysisE item) throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        dao.refresh(item);
    }

    public static void delete(final UserLabAnalysisE item) throws SQLException {
        Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        dao.delete(item);
    }

    /**
     * Delegates to getAllUnsyncDataByUser, giving it this table's syncStatus and user column
     * names.
     */
    public static List<UserLabAnalysisE> getAllUnsyncUserLabAnalysis() throws SQLException {
        return getAllUnsyncDataByUser(getUserLADao(), "syncStatus", "user");
    }


    /**
     * Writes the whole row back after setting SYNC, so any other unsaved changes on item are
     * stored too.
     */
    public static void markAsSync(UserLabAnalysisE item) throws SQLException {
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        item.setSyncStatus(SyncStatus.SYNC);
        dao.update(item);
    }


    /**
     * Looks for a live row first and a soft-deleted one second, so the live row wins when both
     * exist for the same analysis and date.
     */
    public static UserLabAnalysisE getULAByAnalysisAndUserAndDate(Long labAnanysisId, Date date) throws SQLException {
        UserLabAnalysisE userLabAnalysis = getULAByAnalysisAndUserAndDate(labAnanysisId, date, false);
        if (userLabAnalysis == null) {
            userLabAnalysis = getULAByAnalysisAndUserAndDate(labAnanysisId, date, true);
        }
        return userLabAnalysis;
    }

    public static UserLabAnalysisE getULAByAnalysisAndUserAndDate(Long labAnanysisId, Date date, boolean deleteFlag) throws SQLException {
        // The analysis is resolved by its analysisId through LabAnalysisEDao and compared as the
        // foreign key. User, exact date and the given deleteFlag must all match, and the first
        // match or null is returned.
        LabAnalysisE analysis = LabAnalysisEDao.getLAByUID(labAnanysisId);
        final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
        QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("analysis", analysis).and().eq("date", date).and().eq("deleteFlag", deleteFlag);
        PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
        UserLabAnalysisE userLabAnalysis = dao.queryForFirst(preparedQuery);
        return userLabAnalysis;
    }

    /**
     * Does nothing when no row, live or deleted, exists for that analysis and date.
     */
    public static void setMarkAsSyncByAnalysisAndUserAndDate(Long labAnanysisId, Date date) throws SQLException {
        UserLabAnalysisE userLabAnalysis = getULAByAnalysisAndUserAndDate(labAnanysisId, date);
        if (userLabAnalysis != null) {
            markAsSync(userLabAnalysis);
        }

    }

    /**
     * Soft-deletes every row the user has on that date for any analysis of the type. Each row is
     * flagged as deleted and set to NOT_SYNC but stays in the table. Rows that are already flagged
     * are included and updated again, and a type with no analyses changes nothing.
     */
    public static void setDeleteAllULAByTypeAndDate(LabAnalysisGroupTypeE type, Date date) throws SQLException {
        List<LabAnalysisE> analysisList = LabAnalysisEDao.getLAByType(type);
        if (analysisList != null && analysisList.size() > 0) {
            final Dao<UserLabAnalysisE, Long> dao = getUserLADao();
            QueryBuilder<UserLabAnalysisE, Long> builder = dao.queryBuilder();
            builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and().in("analysis", analysisList);
            PreparedQuery<UserLabAnalysisE> preparedQuery = builder.prepare();
            List<UserLabAnalysisE> list = dao.query(preparedQuery);
            if (list != null) {
                for (UserLabAnalysisE userLabAnalysis : list) {
                    userLabAnalysis.setDeleteFlag(true);
                    userLabAnalysis.setSyncStatus(SyncStatus.NOT_SYNC);
                    dao.update(userLabAnalysis);
                }
            }
        }

    }
}
