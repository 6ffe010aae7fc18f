/*
 * Keeps ChangeE records, one per date and TaskType for the user whose id the HPModel singleton
 * holds. add inserts or refreshes a record. getAllChangesByDateAndType reads records by sync date
 * and, optionally, by whether they are unshown. update(List) marks records as shown so that the
 * unshown query stops returning them. The delete methods remove records by date and type, by user,
 * by user and type, or by a sync date before a cut-off.
 */
package com.quabetro.izdorov.persistence.dao.changes;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.changes.ChangeE;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ChangeEDao extends GenericDao {

    /**
     * Of the delete methods, this is the only one whose filter does not include the current user's
     * id; it matches on date and type alone.
     */
    public static void delete(Date from, TaskType type) throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();
        final DeleteBuilder<ChangeE, Long> builder = dao.deleteBuilder();
        builder.where()
                .eq("date", from)
                .and()
                .eq("type", type);
        final PreparedDelete<ChangeE> preparedDelete = builder.prepare();
        dao.delete(preparedDelete);
    }

    public static void deleteAll() throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();
        final DeleteBuilder<ChangeE, Long> builder = dao.deleteBuilder();
        builder.where()
                .eq("user_id", HPModel.getInstance().getUserId());
        final PreparedDelete<ChangeE> preparedDelete = builder.prepare();
        dao.delete(preparedDelete);
    }

    public static void deleteAll(TaskType type) throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();
        final DeleteBuilder<ChangeE, Long> builder = dao.deleteBuilder();
        builder.where()
                .eq("user_id", HPModel.getInstance().getUserId())
                .and()
                .eq("type", type);
        final PreparedDelete<ChangeE> preparedDelete = builder.prepare();
        dao.delete(preparedDelete);
    }

    public static void deleteOldData() throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();
        final DeleteBuilder<ChangeE, Long> builder = dao.deleteBuilder();
        // Removes the current user's rows whose syncDate is earlier than the value
        // DateUtil.initDate derives from the current moment.
        builder.where()
                .eq("user_id", HPModel.getInstance().getUserId())
                .and()
                .lt("syncDate", DateUtil.initDate(new Date()));

        final PreparedDelete<ChangeE> prepareDelete = builder.prepare();

        dao.delete(prepareDelete);
    }

    /**
     * When a row already exists for this date, type and user, only its syncDate changes and
     * isShown is reset to false, and the show argument is ignored. For example, add(d, s2, T,
     * true) on an existing row leaves syncDate at s2 and isShown false.
     */
    public static void add(Date date, Date syncDate, TaskType type, Boolean show) throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();

        ChangeE change = find(date, type);
        if (change == null) {

            // The new row's owner is the user entity loaded by primary key from HPModel's current
            // user id.
            change = new ChangeE(UserEDao.findByPK(HPModel.getInstance().getUserId()), date, syncDate, type, show);
            dao.create(change);
        } else {
            change.setSyncDate(syncDate);
            change.setIsShown(false);
            dao.update(change);
        }
    }

    public static List<ChangeE> getAllChanges(TaskType type) throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();

        final QueryBuilder<ChangeE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("type", type)
                .and()
                .eq("user_id", HPModel.getInstance().getUserId());
        final PreparedQuery<ChangeE> preparedQuery = builder.prepare();

        return dao.query(preparedQuery);
    }

    /**
     * Both branches return the current user's rows of this type with syncDate on or after date.
     * With showAll false, rows already flagged as shown by update(List) are also excluded.
     */
    public static List<ChangeE> getAllChangesByDateAndType(TaskType type, Date date, boolean showAll) throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();
        final QueryBuilder<ChangeE, Long> builder = dao.queryBuilder();

        if (showAll) {
            builder.where()
                    .ge("syncDate", date)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("user_id", HPModel.getInstance().getUserId());
        } else {

            builder.where()
                    .ge("syncDate", date)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("user_id", HPModel.getInstance().getUserId())
                    .and()
                    .eq("isShown", false);
        }

        final PreparedQuery<ChangeE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Returns the first matching row for the current user, or null; add relies on this null to
     * decide whether to create.
     */
    public static ChangeE find(Date date, TaskType type) throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();
        final QueryBuilder<ChangeE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("date", date)
                .and()
                .eq("type", type)
                .and()
                .eq("user_id", HPModel.getInstance().getUserId());
        final PreparedQuery<ChangeE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Sets isShown to true on each given change and saves it, so later calls with showAll false
     * skip it; a null list throws NullPointerException.
     */
    public static void update(List<ChangeE> items) throws SQLException {
        final Dao<ChangeE, Long> dao = getChangeDao();
        for (ChangeE item : items) {
            item.setIsShown(true);
            dao.update(item);
        }
    }
}
