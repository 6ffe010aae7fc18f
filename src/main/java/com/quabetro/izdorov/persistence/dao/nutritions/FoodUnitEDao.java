/*
 * Stores food units, matching incoming units to stored rows by their server unitID and inserting
 * those not yet present. merge returns the stored instance, which FoodEDao.mergeCollection sets on
 * a food before writing it. mergeCollection applies merge to each unit in one transaction and
 * deletes nothing.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodUnitE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class FoodUnitEDao extends GenericDao {
    public static void mergeCollection(final Collection<FoodUnitE> data) throws SQLException {
        if (data != null) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (FoodUnitE item : data) {
                        merge(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * An existing row takes the incoming values through update; otherwise the incoming object is
     * inserted and gains its generated id.
     */
    public static FoodUnitE merge(FoodUnitE item) throws SQLException {
        Dao<FoodUnitE, Long> dao = getFoodUnitDao();
        FoodUnitE existingItem = getByUID(item.getUnitId());
        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            dao.create(existingItem);
        }
        return existingItem;
    }

    public static FoodUnitE getByUID(Long uid) throws SQLException {
        // Looks up by the server unitID column, not the local primary key.
        return findByField(getFoodUnitDao(), "unitID", uid);
    }

    public static List<FoodUnitE> getAllItems() throws SQLException {
        Dao<FoodUnitE, Long> dao = getFoodUnitDao();
        return dao.queryForAll();
    }

    public static void refresh(FoodUnitE foodUnit) throws SQLException {
        Dao<FoodUnitE, Long> dao = getFoodUnitDao();
        dao.refresh(foodUnit);
    }
}
