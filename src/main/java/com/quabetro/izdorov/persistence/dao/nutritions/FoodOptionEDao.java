/*
 * Stores the options of a food and their values. merge identifies an option by its server optionID
 * together with the local id of its food, so the same option id under two foods gives two rows. It
 * upserts the option and then passes its values to FoodOptionValueEDao.mergeCollection. FoodEDao
 * calls merge after setting each option's food to a stored food row, which getByUidAndFoodId
 * needs. No method here deletes options.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionValueE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FoodOptionEDao extends GenericDao {

    /**
     * Returns the stored instance, existing or new. Its values are linked to it before merging
     * because FoodOptionValueEDao matches values by the option's local id; values missing from the
     * incoming list are not removed.
     */
    public static FoodOptionE merge(FoodOptionE item) throws SQLException {
        Dao<FoodOptionE, Long> dao = getFoodOptionDao();
        FoodOptionE existingItem = getByUidAndFoodId(item);
        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            dao.create(existingItem);
        }
        if (existingItem.getValues() != null) {
            for (FoodOptionValueE value : existingItem.getValues()) {
                value.setOption(existingItem);
            }
            FoodOptionValueEDao.mergeCollection(existingItem.getValues());
            return existingItem;
        }
        return existingItem;
    }

    /**
     * Refreshes each option in order and returns them in a new list; a null data gives an empty
     * list.
     */
    public static List<FoodOptionE> refreshWithSubCollections(Collection<FoodOptionE> data) throws SQLException {
        List<FoodOptionE> result = new ArrayList<>();
        if (data != null) {
            for (FoodOptionE item : data) {
                result.add(refreshWithSubCollections(item));
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Reloads only the option row and returns the same instance.
     */
    public static FoodOptionE refreshWithSubCollections(FoodOptionE item) throws SQLException {
        Dao<FoodOptionE, Long> dao = getFoodOptionDao();
        dao.refresh(item);
        return item;
    }

    public static void refreshWithoutSubCollections(FoodOptionE item) throws SQLException {
        Dao<FoodOptionE, Long> dao = getFoodOptionDao();
        dao.refresh(item);
    }

    public static FoodOptionE getByUidAndFoodId(Long foodId, Long optionUid) throws SQLException {
        Dao<FoodOptionE, Long> dao = getFoodOptionDao();
        QueryBuilder<FoodOptionE, Long> builder = dao.queryBuilder();
        // Both conditions must hold: optionID is the server id and foodId the local food id.
        // Returns null when no row matches.
        builder.where().eq("optionID", optionUid).and().eq("foodId", foodId);
        PreparedQuery<FoodOptionE> preparedQuery = builder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    public static List<FoodOptionE> getByFoodId(Long foodId) throws SQLException {
        Dao<FoodOptionE, Long> dao = getFoodOptionDao();
        QueryBuilder<FoodOptionE, Long> builder = dao.queryBuilder();
        builder.where().eq("foodId", foodId);
        PreparedQuery<FoodOptionE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Requires item.getFood() to be set and already stored, since its local id is used in the
     * lookup.
     */
    public static FoodOptionE getByUidAndFoodId(FoodOptionE item) throws SQLException {
        return getByUidAndFoodId(item.getFood().getId(), item.getOptionId());
    }

    public static FoodOptionE getByUID(Long uid) throws SQLException {
        // Matches optionID alone, so when the same option exists under several foods it can match
        // rows of more than one food.
        return findByField(getFoodOptionDao(), "optionID", uid);
    }
}
