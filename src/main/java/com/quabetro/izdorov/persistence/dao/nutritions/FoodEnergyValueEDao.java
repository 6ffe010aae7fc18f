/*
 * Keeps the stored energy values equal to an incoming set, identifying each one by its
 * optionsChain string rather than by an id. mergeCollection upserts every item through merge
 * within one transaction and collects the local ids returned. It then queries every row outside
 * that list and deletes it. A null collection leaves the table unchanged.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodEnergyValueE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class FoodEnergyValueEDao extends GenericDao {
    public static void mergeCollection(final Collection<FoodEnergyValueE> data) throws SQLException {
        if (data != null) {
            final Dao<FoodEnergyValueE, Long> dao = getFoodEnergyValueDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<Long> usedFoodEnergyIdList = new ArrayList<>();
                    for (FoodEnergyValueE item : data) {
                        // merge returns the local id of the stored row, updated or newly created,
                        // so the list holds exactly the rows to keep.
                        usedFoodEnergyIdList.add(merge(item));
                    }
                    QueryBuilder<FoodEnergyValueE, Long> builder = dao.queryBuilder();
                    // Any row whose id was not returned by merge in this call is removed. For
                    // example, merging two items stored as ids 1 and 2 deletes a row with id 5.
                    builder.where().notIn("id", usedFoodEnergyIdList);
                    PreparedQuery<FoodEnergyValueE> preparedQuery = builder.prepare();
                    List<FoodEnergyValueE> result = dao.query(preparedQuery);
                    deleteCascade(result);
                    return null;
                }
            });
        }
    }

    /**
     * Looks up by optionsChain: an existing row takes the incoming values, otherwise the incoming
     * object is inserted and gets its generated id.
     */
    private static Long merge(FoodEnergyValueE item) throws SQLException {
        Dao<FoodEnergyValueE, Long> dao = getFoodEnergyValueDao();
        FoodEnergyValueE existingItem = getFoodEnergyValueByChaing(item.getOptionsChain());
        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            dao.create(existingItem);
        }
        return existingItem.getId();
    }

    private static void deleteCascade(List<FoodEnergyValueE> items) throws SQLException {
        for (FoodEnergyValueE item : items) {
            delete(item);
        }
    }

    private static void delete(FoodEnergyValueE item) throws SQLException {
        Dao<FoodEnergyValueE, Long> dao = getFoodEnergyValueDao();
        dao.delete(item);
    }

    public static void refreshWithoutSubCollections(FoodEnergyValueE item) throws SQLException {
        Dao<FoodEnergyValueE, Long> dao = getFoodEnergyValueDao();
        dao.refresh(item);
    }

    /**
     * Returns the first row whose optionsChain equals the given string, or null when none matches;
     * when several rows share a chain, merge updates only the one returned.
     */
    public static FoodEnergyValueE getFoodEnergyValueByChaing(String chaing) throws SQLException {
        Dao<FoodEnergyValueE, Long> dao = getFoodEnergyValueDao();
        QueryBuilder<FoodEnergyValueE, Long> builder = dao.queryBuilder();
        builder.where().eq("optionsChain", chaing);
        return builder.queryForFirst();
    }

}
