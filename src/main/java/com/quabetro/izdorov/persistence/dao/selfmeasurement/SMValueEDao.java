/*
 * Stores and reads the current user's self-measurement values through ORMLite, and every query
 * filters by the user id taken from HPModel. mergeCollection upserts a batch keyed by user
 * parameter and date, then deletes the user's other rows in the date window. add and update set
 * the sync status that getAllUnsyncSMValues later reads, and markAsSync flips it only when the
 * stored row still matches what was sent. The graph methods turn non-null values into GraphData
 * points ordered by date, with one list per parameter.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.chart.DataUtils;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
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

public class SMValueEDao extends GenericDao {

    public static void mergeCollection(final Collection<SMValueE> data, final Date from, final Date to) throws SQLException {
        // A null collection does nothing at all, so no rows in the window are deleted either.
        if (data != null) {
            final Dao<SMValueE, Long> dao = getSMValueDao();
            // The upserts and the clean-up delete run together as one unit of work through
            // runInTransaction with the shared helper.
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    // Holds the id of every row this merge created or updated, and the delete
                    // below spares exactly these rows.
                    List<Long> usedSMCommentIdList = new ArrayList<>();
                    for (SMValueE item : data) {
                        // The lookup uses the parameter's UID, not its row id, plus the date; when
                        // the UID has no stored parameter it returns null and the item is created
                        // as a new row.
                        SMValueE existingItem = getByParamAndDateAndUser(item.getUserParameter().getUserParameterId(), item.getDate());
                        if (existingItem != null) {
                            // The stored row takes the incoming fields, so it keeps its own id,
                            // which is the one recorded below.
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            dao.create(item);
                            // For a new row the item itself is tracked, so its id is read after
                            // create has written it.
                            existingItem = item;
                        }
                        usedSMCommentIdList.add(existingItem.getId());
                    }
                    DeleteBuilder<SMValueE, Long> builder = dao.deleteBuilder();
                    // The delete is filtered by the current user but not by parameter: any of the
                    // user's rows dated inside from..to that this merge did not touch is removed.
                    builder.where().notIn("id", usedSMCommentIdList).and().between("date", from, to).and().eq("user", HPModel.getInstance().getUserId());
                    PreparedDelete<SMValueE> preparedDelete = builder.prepare();
                    // Example: if the user has rows 4, 9 and 12 dated in the window and this merge
                    // touched 4 and 9, only row 12 is deleted.
                    dao.delete(preparedDelete);
                    return null;
                }
            });
        }
    }

    /**
     * Rows match only when their stored date equals the given one exactly, so the caller must pass
     * the same Date value the rows were stored with.
     */
    public static List<SMValueE> getAllSMValuesByDateAndUser(Date date) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date);
        PreparedQuery<SMValueE> preparedQuery = builder.prepare();
        List<SMValueE> result = dao.query(preparedQuery);
        return result;
    }

    public static List<SMValueE> getAllSMValuesByDateAndParamAndUser(SMUserParameterE param, Date date) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
        // param.getId() is the local row id here, unlike the UID that getByParamAndDateAndUser
        // takes.
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and().eq("userParameter", param.getId());
        PreparedQuery<SMValueE> preparedQuery = builder.prepare();
        List<SMValueE> result = dao.query(preparedQuery);
        return result;
    }

    public static List<GraphData> getGraphData(SMUserParameterE param, Date fromDate, Date toDate) throws SQLException {
        // Both bounds go through DateUtil.initDate before the between filter, which includes both
        // ends.
        final Date from = DateUtil.initDate(fromDate);
        final Date to = DateUtil.initDate(toDate);
        final Dao<SMValueE, Long> dao = getSMValueDao();
        QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
        // isNotNull("value") means getValue() below is never null, so floatValue() can be called
        // on every row.
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().between("date", from, to).and().eq("userParameter", param.getId()).and().isNotNull("value");
        PreparedQuery<SMValueE> preparedQuery = builder.prepare();
        List<SMValueE> list = dao.query(preparedQuery);
        List<GraphData> result = new ArrayList<GraphData>();
        for (SMValueE item : list) {
            result.add(new GraphData(item.getDate(), item.getValue().floatValue()));
        }
        // The query has no orderBy, so the points are sorted by date in memory.
        DataUtils.sortByDate(result);
        return result;
    }

    /**
     * Returns one series per parameter in the order of paramList, at one query per parameter; an
     * empty list gives an empty result.
     */
    public static List<List<GraphData>> getGraphData(List<SMUserParameterE> paramList, Date fromDate, Date toDate) throws SQLException {
        List<List<GraphData>> result = new ArrayList<>();
        for (SMUserParameterE param : paramList) {
            result.add(getGraphData(param, fromDate, toDate));
        }
        return result;
    }

    /**
     * Wraps the single series in an outer list so the result has the same shape as the
     * multi-parameter getGraphData.
     */
    public static List<List<GraphData>> getGraphDataByIntervalAndParamAndUser(SMUserParameterE param, Date fromDate, Date toDate) throws SQLException {
        List<List<GraphData>> result = new ArrayList<>();
        result.add(getInternalGraphDataByIntervalAndParamAndUser(param, fromDate, toDate));
        return result;
    }

    private static List<GraphData> getInternalGraphDataByIntervalAndParamAndUser(SMUserParameterE param, Date fromDate, Date toDate) throws SQLException {
        final Date from = DateUtil.initDate(fromDate);
        final Date to = DateUtil.initDate(toDate);
        final Dao<SMValueE, Long> dao = getSMValueDao();
        QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
        // Only date and value are selected, which is all a GraphData point needs; the other fields
        // of the loaded entities stay unset.
        builder.selectColumns("date", "value").where().eq("user", HPModel.getInstance().getUserId()).and()
                .eq("userParameter", param.getId()).and()
                .between("date", from, to).and().isNotNull("value");
        // The query itself sorts by ascending date, so no in-memory sort follows.
        PreparedQuery<SMValueE> preparedQuery = builder.orderBy("date", true).prepare();
        List<SMValueE> values = dao.query(preparedQuery);
        List<GraphData> result = new ArrayList<GraphData>();
        for (SMValueE value : values) {
            GraphData item = new GraphData(value.getDate(), value.getValue().floatValue());
            result.add(item);
        }
        return result;
    }

    /**
     * Returns the distinct dates, oldest first, on which the user has at least one non-null value
     * for any of their parameters; each returned entity carries only its date.
     */
    public static List<SMValueE> getAllDataByIntervalAndUser(Date fromDate, Date toDate) throws SQLException {
        final Date from = DateUtil.initDate(fromDate);
        final Date to = DateUtil.initDate(toDate);
        List<SMUserParameterE> userParameters = SMUserParameterEDao.getAllSMUserParamsByUser();
        final Dao<SMValueE, Long> dao = getSMValueDao();
        QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
        builder.selectColumns("date").distinct().where().eq("user", HPModel.getInstance().getUserId()).and()
                .between("date", from, to).and()
                .isNotNull("value").and()
                .in("userParameter", userParameters);
        PreparedQuery<SMValueE> preparedQuery = builder.orderBy("date", true).prepare();
        List<SMValueE> values = dao.query(preparedQuery);
        return values;
    }

    /**
     * Reloads each item in place from the database and returns the same objects in a new list, in
     * iteration order.
     */
    public static List<SMValueE> refresh(Collection<SMValueE> data) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        List<SMValueE> result = new ArrayList<>();
        for (SMValueE item : data) {
            dao.refresh(item);
            result.add(item);
        }
        return result;
    }

    public static void refresh(SMValueE item) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        dao.refresh(item);
    }

    public static void delete(SMValueE item) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        dao.delete(item);
    }

    public static void add(SMValueE item) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        if (item.getUserParameter() == null) {
            SMUserParameterEDao.refresh(item.getUserParameter());
        }
        SMValueE existingItem = getByParamAndDateAndUser(item.getUserParameter().getUserParameterId(), item.getDate());
        if (existingItem == null) {
            // por defecto no se sincroniza
            item.setSyncStatus(SyncStatus.NOT_SYNC);
        } else {
            // When a row already exists for this parameter and date, the method only logs; the
            // item is still created, and it keeps whatever sync status it already had.
            Log.i("SMValueEDao", "TRYING TO ADD SMVALUE ON THE EXISTING DATE");
        }
        dao.create(item);
    }

    /**
     * The status is set from isSync before writing, so every update through here overwrites the
     * stored status along with the rest of the row.
     */
    public static void update(SMValueE item, boolean isSync) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        if (isSync) {
            item.setSyncStatus(SyncStatus.SYNC);
        } else {
            item.setSyncStatus(SyncStatus.NOT_SYNC);
        }
        dao.update(item);
    }

    /**
     * Marks the stored row synced only while it still holds the sent value and comment; a row
     * edited meanwhile keeps its new data and stays unsynced.
     */
    public static void markAsSync(SMValueE item) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        SMValueE stored = dao.queryForId(item.getId());
        // The String.valueOf forms make two null values equal ("null" on both sides), and
        // TextUtils.equals also treats two null comments as equal; a row deleted meanwhile (stored
        // is null) is left alone.
        if (stored != null && String.valueOf(item.getValue()).equals(String.valueOf(stored.getValue()))
                && TextUtils.equals(item.getClientComment(), stored.getClientComment())) {
            stored.setSyncStatus(SyncStatus.SYNC);
            dao.update(stored);
        }
    }

    /**
     * Resolves the UID to the parameter row first and returns null when none exists; otherwise it
     * returns the first row for that parameter, the current user and exactly this date, or null.
     */
    public static SMValueE getByParamAndDateAndUser(Long paramUID, Date date) throws SQLException {
        SMUserParameterE param = SMUserParameterEDao.getUserParameterByUID(paramUID);
        if (param != null) {
            final Dao<SMValueE, Long> dao = getSMValueDao();
            QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
            builder.where().eq("userParameter", param.getId()).and().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date);
            PreparedQuery<SMValueE> preparedQuery = builder.prepare();
            SMValueE e = dao.queryForFirst(preparedQuery);
            return e;
        }
        return null;
    }

    public static List<SMValueE> getAllUnsyncSMValues() throws SQLException {
        // Delegates to GenericDao and passes the column names for the sync status and the user.
        return getAllUnsyncDataByUser(getSMValueDao(), "syncStatus", "user");
    }

    /**
     * Deletes row by row, with a separate delete each and no transaction, so a failure part way
     * leaves the earlier deletions done.
     */
    public static void deleteAllItemsByParameter(SMUserParameterE userParameter) throws SQLException {
        List<SMValueE> values = getAllSMValuesByUserParameterAndUser(userParameter);
        if (values != null) {
            for (SMValueE value : values) {
                delete(value);
            }
        } else {
            return;
        }
    }

    public static List<SMValueE> getAllSMValuesByUserParameterAndUser(SMUserParameterE userParameter) throws SQLException {
        final Dao<SMValueE, Long> dao = getSMValueDao();
        QueryBuilder<SMValueE, Long> builder = dao.queryBuilder();
        // The parameter entity is passed to eq directly, and ORMLite compares its id against the
        // foreign column.
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("userParameter", userParameter);
        PreparedQuery<SMValueE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

}
