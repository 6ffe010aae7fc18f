/*
 * Stores option values, matching each incoming value to a stored row by its server valueID
 * together with the local id of its option. mergeCollection upserts every value of a collection in
 * one transaction and deletes nothing, so stored values absent from the input stay.
 * FoodOptionEDao.merge links each value to its stored option before calling mergeCollection, which
 * the lookup in getByUidAndOptionId requires. The other methods are plain queries and a refresh.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionValueE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class FoodOptionValueEDao extends GenericDao {
    /**
     * A null data does nothing; each item is merged in order and the returned instances are
     * discarded.
     */
    public static void mergeCollection(final Collection<FoodOptionValueE> data) throws SQLException {
        if (data != null) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (FoodOptionValueE item : data) {
                        merge(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * An existing row takes the incoming values through update; otherwise the incoming object is
     * inserted. Returns the stored instance.
     */
    public static FoodOptionValueE merge(FoodOptionValueE item) throws SQLException {
        Dao<FoodOptionValueE, Long> dao = getFoodOptionValueDao();
        FoodOptionValueE existingItem = getByUidAndOptionId(item);
        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            dao.create(existingItem);
        }
        return existingItem;
    }

    public static FoodOptionValueE getByUidAndOptionId(FoodOptionValueE item) throws SQLException {
        // Requires item.getOption() to be set with its local id filled in.
        return getByUidAndOptionId(item.getOption().getId(), item.getValueId());
    }

    public static FoodOptionValueE getByUidAndOptionId(Long optionId, Long valueUid) throws SQLException {
        Dao<FoodOptionValueE, Long> dao = getFoodOptionValueDao();
        QueryBuilder<FoodOptionValueE, Long> builder = dao.queryBuilder();
        // The option column holds the option's local id. For example, valueID 12 under option row
        // 4 and valueID 12 under option row 6 are separate rows.
        builder.where().eq("valueID", valueUid).and().eq("option", optionId);
        PreparedQuery<FoodOptionValueE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Returns every value with that valueID across all options, so the list can hold several rows.
     */
    public static List<FoodOptionValueE> getAllByUID(Long valueUid) throws SQLException {
        Dao<FoodOptionValueE, Long> dao = getFoodOptionValueDao();
        QueryBuilder<FoodOptionValueE, Long> builder = dao.queryBuilder();
        builder.where().eq("valueID", valueUid);
        PreparedQuery<FoodOptionValueE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Lists the values belonging to the given option, selected by its local id.
     */
    public static List<FoodOptionValueE> getByOptionId(FoodOptionE item) throws SQLException {
        Dao<FoodOptionValueE, Long> dao = getFoodOptionValueDao();
        QueryBuilder<FoodOptionValueE, Long> builder = dao.queryBuilder();
        builder.where().eq("option", item.getId());
        PreparedQuery<FoodOptionValueE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    public static FoodOptionValueE getByUID(Long uid) throws SQLException {
        // Matches valueID alone, so when the same valueID sits under several options it can match
        // more than one row.
        return findByField(getFoodOptionValueDao(), "valueID", uid);
    }

    public static List<FoodOptionValueE> getAllItems() throws SQLException {
        Dao<FoodOptionValueE, Long> dao = getFoodOptionValueDao();
        return dao.queryForAll();
    }

    public static void refresh(FoodOptionValueE item) throws SQLException {
        getFoodOptionValueDao().refresh(item);
    }
}
