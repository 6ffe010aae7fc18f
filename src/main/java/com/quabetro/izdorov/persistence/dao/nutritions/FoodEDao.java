/*
 * Stores foods together with their options and units, matching incoming server records to local
 * rows by server id. mergeCollection upserts each food in a transaction. It first merges the
 * food's unit through FoodUnitEDao and then each option through FoodOptionEDao, and it returns the
 * local ids it touched. FoodCategoryEDao gathers those ids and passes them to
 * deleteNotUsedFoodList. The refresh methods reload rows and drop foods owned by another user,
 * finding the current user from HPModel; add and update write local changes and set the syncStatus
 * that getAllUnsyncData queries.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class FoodEDao extends GenericDao {

    /**
     * Merges a collection of foods with the database.
     * If the uid does not exist in the database - adds a new entity
     * If the uid already exists in the database - updates the entity
     *
     * @param data foods to merge
     * @return {@code List<Long>} ids of the merged foods
     */
    public static List<Long> mergeCollection(final Collection<FoodE> data) throws SQLException {
        // Created outside the transaction so the ids added inside the callable are still there to
        // return; a null data returns it empty.
        final List<Long> usedFoodIdList = new ArrayList<>();
        if (data != null) {
            final Dao<FoodE, Long> dao = getFoodDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (FoodE item : data) {
                        // The unit is merged before the food so the food row is written pointing
                        // at the stored unit with its local id, not at the incoming copy.
                        if (item.getUnit() != null) {
                            item.setUnit(FoodUnitEDao.merge(item.getUnit()));
                        }

                        // Matched by the server foodID. For example, an incoming food with foodID
                        // 7 already stored under id 3 updates row 3, and 3 is added to the result.
                        FoodE existingItem = findByField(dao, "foodID", item.getFoodId());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        // The local id is read from existingItem, since only the stored instance
                        // is sure to carry it after create or update.
                        usedFoodIdList.add(existingItem.getId());
                        // Options come from the incoming item; each is linked to the stored food
                        // first, because FoodOptionEDao.merge looks up existing options by that
                        // food's local id.
                        if (item.getOptions() != null) {
                            for (FoodOptionE option : item.getOptions()) {
                                option.setFood(existingItem);
                                FoodOptionEDao.merge(option);
                            }
                        }
                    }
                    return null;
                }
            });
        }
        return usedFoodIdList;
    }

    /**
     * Deletes every stored food with a server id whose database id is not in usedFoodIdList; foods
     * made here and not yet sent stay. A null list does nothing.
     */
    public static void deleteNotUsedFoodList(final List<Long> usedFoodIdList) throws SQLException {
        final Dao<FoodE, Long> dao = getFoodDao();
        if (usedFoodIdList != null) {
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    QueryBuilder<FoodE, Long> builder = dao.queryBuilder();
                    // For example, with used ids [3, 5], a server food stored at id 8 is deleted,
                    // while a locally made food at id 9 with a null foodID stays.
                    builder.where().notIn("id", usedFoodIdList).and().isNotNull("foodID");
                    PreparedQuery<FoodE> preparedQuery = builder.prepare();
                    List<FoodE> result = dao.query(preparedQuery);
                    for (FoodE item : result) {
                        FoodEDao.deleteCascade(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Reloads each food and then keeps it only if it has no owner or belongs to the current user;
     * because the refresh runs first, the check uses stored owner values. A null data gives an
     * empty list.
     */
    public static List<FoodE> refreshWithoutSubCollections(Collection<FoodE> data) throws SQLException {
        Dao<FoodE, Long> dao = getFoodDao();
        List<FoodE> result = new ArrayList<>();
        UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());
        if (data != null) {
            for (FoodE item : data) {
                dao.refresh(item);
                // Compares the owner ids by value.
                if (item.getOwnerId() == null || item.getOwnerId().equals(user.getUid())) {
                    result.add(item);
                }
            }
            return result;
        } else {
            return result;
        }
    }

    public static void refreshWithoutSubCollections(FoodE item) throws SQLException {
        Dao<FoodE, Long> dao = getFoodDao();
        dao.refresh(item);
    }

    /**
     * Filters on the in-memory owner id before reloading, then reloads each kept food together
     * with its options; a null data gives an empty list.
     */
    public static List<FoodE> refreshWithSubCollections(Collection<FoodE> data) throws SQLException {
        List<FoodE> result = new ArrayList<>();
        UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());
        if (data != null) {
            for (FoodE item : data) {
                if (item.getOwnerId() == null || item.getOwnerId().equals(user.getUid())) {
                    result.add(refreshWithSubCollections(item));
                }
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Reloads the food row and replaces its options with the list returned by FoodOptionEDao;
     * returns the same instance.
     */
    public static FoodE refreshWithSubCollections(FoodE item) throws SQLException {
        Dao<FoodE, Long> dao = getFoodDao();
        dao.refresh(item);
        item.setOptions(FoodOptionEDao.refreshWithSubCollections(item.getOptions()));
        return item;
    }

    public static void deleteCascade(FoodE item) throws SQLException {
        Dao<FoodE, Long> dao = getFoodDao();
        if (item.getTasks() != null) {
            for (MealTaskE task : item.getTasks()) {
            }
        }

        dao.delete(item);
    }

    /**
     * New local foods are marked NOT_SYNC before insert, so they are found by the syncStatus
     * query.
     */
    public static void add(FoodE item) throws SQLException {
        Dao<FoodE, Long> dao = getFoodDao();
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        dao.create(item);
    }

    /**
     * isSync true stores SYNC and false stores NOT_SYNC, overwriting the item's previous status in
     * the same update.
     */
    public static void update(FoodE item, boolean isSync) throws SQLException {
        Dao<FoodE, Long> dao = getFoodDao();
        if (isSync) {
            item.setSyncStatus(SyncStatus.SYNC);
        } else {
            item.setSyncStatus(SyncStatus.NOT_SYNC);
        }
        dao.update(item);
    }

    public static FoodE getByUID(Long uid) throws SQLException {
        // Looks up by the server foodID, not the local id.
        return findByField(getFoodDao(), "foodID", uid);
    }

    public static List<FoodE> getAllUnsyncData() throws SQLException {
        return getAllUnsyncData(getFoodDao(), "syncStatus");
    }
}
