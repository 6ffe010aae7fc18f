/*
 * Keeps the stored food categories in step with an incoming category collection, and reads them
 * back for the current user. mergeCollection runs the sync in one transaction. merge upserts each
 * category by its categoryID and hands its foods to FoodEDao.mergeCollection, which returns the
 * database ids of the foods it touched. FoodEDao then deletes the other server foods, and
 * deleteCascade removes categories not met in this pass. The static usedItems list carries the
 * touched categories from merge to the cleanup query, so those steps must run in that order within
 * one mergeCollection call. getAllFoodCategories refreshes each category's foods and keeps only
 * those with no owner or owned by the current user.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for food categories; syncing a category also syncs its foods, and categories and server
 * foods missing from the incoming set are removed.
 */
public class FoodCategoryEDao extends GenericDao {

    /**
     * Cleared at the start of each mergeCollection and filled by merge with the stored instance of
     * each incoming category; the cleanup query keeps exactly these rows and deletes the rest.
     */
    private static final List<FoodCategoryE> usedItems = new ArrayList<>();

    /**
     * Replaces the stored category set with data: matches by categoryId, updates or creates, then
     * deletes every stored category and server food not touched. A null data does nothing; an
     * empty collection deletes all stored categories.
     */
    public static void mergeCollection(final Collection<FoodCategoryE> data) throws SQLException {
        if (data != null) {
            final Dao<FoodCategoryE, Long> dao = getFoodCategoryDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<Long> usedFoodIdList = new ArrayList<>();
                    // Clearing first means only categories from this data count as used; entries
                    // left from an earlier sync would otherwise keep old rows from being deleted.
                    usedItems.clear();
                    for (FoodCategoryE item : data) {
                        List<Long> itemFoodIdList = merge(item);
                        usedFoodIdList.addAll(itemFoodIdList);
                    }
                    // foods that the server no longer lists are removed
                    FoodEDao.deleteNotUsedFoodList(usedFoodIdList);
                    QueryBuilder<FoodCategoryE, Long> builder = dao.queryBuilder();
                    // Builds the keep-list from the local ids of the touched categories. For
                    // example, if data held categories stored as ids 4 and 9, every other category
                    // row is fetched and cascaded away.
                    List<Long> usedItemFields = getFieldCategoryIdList(usedItems);
                    builder.where().notIn("id", usedItemFields);
                    PreparedQuery<FoodCategoryE> preparedQuery = builder.prepare();
                    List<FoodCategoryE> result = dao.query(preparedQuery);
                    for (FoodCategoryE item : result) {
                        deleteCascade(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Upserts one category by categoryID: an existing row takes the incoming values through
     * update, otherwise the incoming object itself is inserted and receives its generated id.
     * Either way the stored instance is recorded in usedItems. Its foods are pointed at that
     * stored instance before merging, so their category reference is the row just written. Returns
     * the local ids of the merged foods, or an empty list when there are no entries.
     */
    private static List<Long> merge(FoodCategoryE item) throws SQLException {
        Dao<FoodCategoryE, Long> dao = getFoodCategoryDao();
        FoodCategoryE existingItem = getByUID(item.getCategoryId());
        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            dao.create(existingItem);
        }
        usedItems.add(existingItem);
        if (existingItem.getEntries() != null) {
            for (FoodE child : existingItem.getEntries()) {
                child.setCategory(existingItem);
            }
        }
        return FoodEDao.mergeCollection(existingItem.getEntries());
    }

    /**
     * Deletes each food of the category through FoodEDao.deleteCascade before the category row
     * itself; a null entry list goes straight to the category delete.
     */
    private static void deleteCascade(FoodCategoryE item) throws SQLException {
        Dao<FoodCategoryE, Long> dao = getFoodCategoryDao();
        if (item.getEntries() != null) {
            for (FoodE child : item.getEntries()) {
                FoodEDao.deleteCascade(child);
            }
        }
        dao.delete(item);
    }

    /**
     * Loads every category and replaces its entries with refreshed foods that have no owner, or
     * whose owner id equals the uid of the user found by the internal id held in HPModel. A
     * category whose refreshed list is empty keeps that empty list.
     */
    public static List<FoodCategoryE> getAllFoodCategories() throws SQLException {
        List<FoodCategoryE> result = getFoodCategoryDao().queryForAll();
        Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
        for (FoodCategoryE item : result) {
            item.setEntries(FoodEDao.refreshWithSubCollections(item.getEntries()));
            if (item.getEntries() != null && item.getEntries().size() > 0) {
                List<FoodE> foodsVisibleForUser = new ArrayList<>();
                for (FoodE food : item.getEntries()) {
                    // userUID is the receiver of equals, so a food with a null ownerId is handled
                    // by the first test and never compared.
                    if (food.getOwnerId() == null || userUID.equals(food.getOwnerId())) {
                        foodsVisibleForUser.add(food);
                    }
                }
                item.setEntries(foodsVisibleForUser);
            }
        }

        return result;
    }

    /**
     * Refreshes categories together with their food entries.
     *
     * @param data categories to refresh
     * @return {@code List} the refreshed categories
     */
    public static List<FoodCategoryE> refreshWithSubCollections(Collection<FoodCategoryE> data) throws SQLException {
        Dao<FoodCategoryE, Long> dao = getFoodCategoryDao();
        List<FoodCategoryE> result = new ArrayList<>();
        // data must not be null. Each category row is reloaded before its foods, then the foods
        // pass through FoodEDao's owner filter, so the returned entries hold only foods visible to
        // the current user.
        for (FoodCategoryE item : data) {
            dao.refresh(item);
            item.setEntries(FoodEDao.refreshWithSubCollections(item.getEntries()));
            result.add(item);
        }
        return result;
    }

    public static void refreshWithoutSubCollections(FoodCategoryE item) throws SQLException {
        Dao<FoodCategoryE, Long> dao = getFoodCategoryDao();
        dao.refresh(item);
    }


    public static FoodCategoryE getByUID(Long uid) throws SQLException {
        // Looks up by the server-side categoryID column, not the local primary key; merge relies
        // on this to choose between update and insert.
        return findByField(getFoodCategoryDao(), "categoryID", uid);
    }

    /**
     * Collects getId() of each item in list order, the local primary keys used by the notIn
     * clause.
     */
    private static List<Long> getFieldCategoryIdList(List<FoodCategoryE> items) {
        List<Long> result = new ArrayList<>();
        for (FoodCategoryE item : items) {
            result.add(item.getId());
        }
        return result;
    }

    public static List<FoodCategoryE> getAllUnsyncFoodCategories() throws SQLException {
        // Delegates to GenericDao with the syncStatus column name.
        return getAllUnsyncData(getFoodCategoryDao(), "syncStatus");
    }

    public static boolean isEmpty() throws SQLException {
        // True only when the category table has no rows at all.
        return getFoodCategoryDao().countOf() == 0;
    }
}
