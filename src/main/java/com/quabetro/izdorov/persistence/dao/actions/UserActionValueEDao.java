/*
 * Static helpers store UserActionValueE rows through the ORMLite Dao from GenericDao's
 * getUserActionValueDao, and identify a stored row by its user action id plus its action
 * parameter's database id. mergeCollection and updateOrCreate first resolve the item's parameter
 * through ActionCategoryParameterEDao by parameter ID. They then call findByUserActionAndParam to
 * choose between update and create. The other methods are thin wrappers around create, update,
 * refresh and delete, plus one query that reads values for many user actions at once.
 */
package com.quabetro.izdorov.persistence.dao.actions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class UserActionValueEDao extends GenericDao {

    /**
     * A null collection does nothing. When isNewUserAction is true, the lookup is skipped and
     * every item is inserted without querying for a match.
     */
    public static void mergeCollection(Collection<UserActionValueE> data, boolean isNewUserAction) throws SQLException {
        if (data != null) {
            final Dao<UserActionValueE, Long> dao = getUserActionValueDao();
            for (UserActionValueE item : data) {
                UserActionValueE existingItem = null;
                if (!isNewUserAction) {
                    // The item's parameter carries a parameter ID, but stored rows reference the
                    // parameter's database id, so the parameter is loaded first; if that lookup
                    // yields null, param.getId() throws NullPointerException.
                    final ActionCategoryParameterE param = ActionCategoryParameterEDao.getParameterByParameterId(item.getActionParameter().getParameterID());
                    existingItem = findByUserActionAndParam(item.getUserAction().getId(), param.getId());
                }

                if (existingItem != null) {
                    // On a match, the stored row keeps its own id and receives the incoming values
                    // through update, and only that stored object is written; item itself is not
                    // saved in this branch.
                    existingItem.update(item);
                    dao.update(existingItem);
                } else {
                    dao.create(item);
                }
            }
        }
    }

    /**
     * Inserts each item without checking for an existing row; a null list is a no-op, although the
     * Dao is fetched first either way.
     */
    public static void createUserActionValueList(List<UserActionValueE> items) throws SQLException {
        final Dao<UserActionValueE, Long> dao = getUserActionValueDao();
        if (items != null) {
            for (UserActionValueE item : items) {
                dao.create(item);
            }
        }
    }

    public static void refresh(UserActionValueE item) throws SQLException {
        getUserActionValueDao().refresh(item);
    }

    /**
     * Reloads each item's fields from the database in place and returns the same objects in a new
     * list; null input gives an empty list.
     */
    public static List<UserActionValueE> refresh(Collection<UserActionValueE> data) throws SQLException {
        final Dao<UserActionValueE, Long> dao = getUserActionValueDao();
        List<UserActionValueE> result = new ArrayList<UserActionValueE>();
        if (data != null) {
            for (UserActionValueE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void delete(UserActionValueE item) throws SQLException {
        getUserActionValueDao().delete(item);
    }

    public static void add(UserActionValueE item) throws SQLException {
        final Dao<UserActionValueE, Long> dao = getUserActionValueDao();

        dao.create(item);
    }

    public static void update(UserActionValueE item) throws SQLException {
        final Dao<UserActionValueE, Long> dao = getUserActionValueDao();
        dao.update(item);

    }

    /**
     * The match lookup is the same as in mergeCollection, but on a match dao.update is called with
     * item itself, so the row written is the one whose id item carries, not one taken from
     * existingItem.
     */
    public static void updateOrCreate(UserActionValueE item) throws SQLException {
        final Dao<UserActionValueE, Long> dao = getUserActionValueDao();
        final ActionCategoryParameterE param = ActionCategoryParameterEDao.getParameterByParameterId(item.getActionParameter().getParameterID());
        UserActionValueE existingItem = findByUserActionAndParam(item.getUserAction().getId(), param.getId());

        if (existingItem != null) {
            dao.update(item);
        } else {
            dao.create(item);
        }
    }

    /**
     * Returns the first row whose userAction and actionParameter foreign-key columns equal the
     * given ids, or null when none match.
     */
    public static UserActionValueE findByUserActionAndParam(Long userActionId, Long paramId) throws SQLException {
        final Dao<UserActionValueE, Long> dao = getUserActionValueDao();
        QueryBuilder<UserActionValueE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq("userAction", userActionId)
                .and()
                .eq("actionParameter", paramId);

        PreparedQuery<UserActionValueE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    public static List<UserActionValueE> getValuesByUserActionIdSet(Set<Long> userActionIdSet, ActionCategoryParameterE param) throws SQLException {
        final Dao<UserActionValueE, Long> dao = getUserActionValueDao();
        QueryBuilder<UserActionValueE, Long> builder = dao.queryBuilder();
        // Only the client value, expert value and the two foreign keys are requested per row. Rows
        // must have a userAction in the given set and the parameter's database id.
        builder.selectColumns("clientValue", "expertValue", "userAction", "actionParameter").where()
                .in("userAction", userActionIdSet)
                .and()
                .eq("actionParameter", param.getId());

        PreparedQuery<UserActionValueE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }
}
