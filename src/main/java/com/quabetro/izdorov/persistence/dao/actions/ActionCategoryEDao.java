/*
 * Keeps the local tree of action categories in step with a category tree given as a collection of
 * roots, and reads it back. mergeCollection runs in one transaction: merge walks each root depth
 * first, upserting each category, linking and merging its parameters and actions, and collecting
 * action row ids. After that, actions outside those ids and categories outside the shared
 * usedItems list are deleted with their subtrees. getAllItems and refresh reload stored trees
 * through the mutual recursion of refresh and refreshSubCollections, and getAllItems keeps only
 * each root's actions that have no owner or are owned by the current user.
 */
package com.quabetro.izdorov.persistence.dao.actions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Static DAO for action categories. Merges a server tree of categories into the local tables and
 * drops the categories and server actions the merge did not touch.
 */
public class ActionCategoryEDao extends GenericDao {

    /**
     * Static state shared across calls: cleared at the start of each mergeCollection, appended to
     * by merge for every category it creates or updates, and read afterwards to decide which
     * category rows survive.
     */
    private static final List<ActionCategoryE> usedItems = new ArrayList<>();

    public static void mergeCollection(final Collection<ActionCategoryE> data) throws SQLException {
        if (data != null) {
            final Dao<ActionCategoryE, Long> dao = getActionCDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Row ids of every action created or updated under any root; a stored server
                    // action outside this list counts as no longer listed.
                    List<Long> usedActionIdList = new ArrayList<Long>();
                    // Cleared here because the list is static and would otherwise still hold
                    // categories from an earlier merge.
                    usedItems.clear();
                    for (ActionCategoryE item : data) {
                        usedActionIdList.addAll(merge(item));
                    }
                    // actions that the server no longer lists are removed
                    ActionEDao.deleteNotUsedActionList(usedActionIdList);

                    // categories not touched by the merge are removed
                    QueryBuilder<ActionCategoryE, Long> builder = dao.queryBuilder();
                    // Row ids are read only after every merge has run, so categories created in
                    // this pass are included.
                    List<Long> usedItemFields = getFieldCategoryIdList(usedItems);
                    builder.where().notIn("id", usedItemFields);
                    PreparedQuery<ActionCategoryE> preparedQuery = builder.prepare();
                    List<ActionCategoryE> result = dao.query(preparedQuery);
                    for (ActionCategoryE item: result) {
                        // Roots go first, each taking its whole subtree of categories, actions and
                        // parameters with it.
                        if (item.getParentCategory() == null) {
                            deleteCascade(item);
                        }
                    }

                    for (ActionCategoryE item: result) {
                        deleteCascade(item);
                    }

                    return null;
                }
            });
        }
    }

    /**
     * Updates the category in place when one matches it, or else creates it, then recurses into
     * subcategories. Returns the row ids of the actions of this category and of its
     * subcategories.
     */
    private static List<Long> merge(ActionCategoryE item) throws SQLException {
        Dao<ActionCategoryE, Long> dao = getActionCDao();
        // The lookup gets the server category id plus a flag that is true when the incoming
        // category has no parent; merge sets each child's parent before recursing, so the flag is
        // false for children.
        ActionCategoryE existingItem = findByUIDAndParent(dao, "categoryID", item.getCategoryId(), "parentCategory", item.getParentCategory() == null);
        if (existingItem != null) {
            // The stored object is kept and written back, so its row id stays the same.
            existingItem.update(item);
            dao.update(existingItem);
        }
        else {
            // With no match, the incoming object itself is inserted and used from here on.
            existingItem = item;
            dao.create(existingItem);
        }

        // Recorded after the write, so the cleanup in mergeCollection keeps this row.
        usedItems.add(existingItem);
        List<Long> usedActionIdList = new ArrayList<Long>();

        if (existingItem.getSubCategories() != null) {
            for (ActionCategoryE child: existingItem.getSubCategories()) {
                // The parent is already stored at this point, so the child can reference its row
                // when it is merged.
                child.setParentCategory(existingItem);
                usedActionIdList.addAll(merge(child));
            }
        }

        // Parameters and actions are pointed at the stored category before their merges below, so
        // they are written with this category as owner.
        if (existingItem.getParameters() != null) {
            for (ActionCategoryParameterE child: existingItem.getParameters()) {
                child.setCategory(existingItem);
            }
        }

        if (existingItem.getActions() != null) {
            for (ActionE child: existingItem.getActions()) {
                child.setCategory(existingItem);
            }
        }

        ActionCategoryParameterEDao.mergeCollection(existingItem.getParameters());
        // Action row ids of this category follow those of its subcategories in the returned list.
        usedActionIdList.addAll(ActionEDao.mergeCollection(existingItem.getActions()));
        return usedActionIdList;
    }

    /**
     * Deletes depth first: subcategories, then this category's actions with their user actions,
     * then its parameters, and the category row last.
     */
    private static void deleteCascade(ActionCategoryE item) throws SQLException {
        Dao<ActionCategoryE, Long> dao = getActionCDao();
        if (item.getSubCategories() != null) {
            for (ActionCategoryE child : item.getSubCategories()) {
                usedItems.remove(item);
                deleteCascade(child);
            }
        }
        if (item.getActions() != null) {
            for (ActionE child : item.getActions()) {
                ActionEDao.deleteCascade(child);
            }
        }
        if (item.getParameters() != null) {
            for (ActionCategoryParameterE child : item.getParameters()) {
                ActionCategoryParameterEDao.delete(child);
            }
        }

        dao.delete(item);
    }

    /**
     * Returns only root categories, each refreshed with its subtree. A root's action is kept when
     * it has no owner or its owner equals the current user's uid: with uid 7, owners null and 7
     * stay and owner 9 is dropped. Subcategory actions are not filtered.
     */
    public static List<ActionCategoryE> getAllItems() throws SQLException {
        final Dao<ActionCategoryE, Long> dao = getActionCDao();

        QueryBuilder<ActionCategoryE, Long> builder = dao.queryBuilder();
        builder.where().isNull("parentCategory");
        PreparedQuery<ActionCategoryE> preparedQuery = builder.prepare();
        List<ActionCategoryE> result = dao.query(preparedQuery);
        Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
        for (ActionCategoryE item: result) {
            refreshSubCollections(item);

            if (item.getActions() != null && item.getActions().size() > 0) {
                List<ActionE> actionsVisibleForUser = new ArrayList<>();
                for (ActionE action: item.getActions()) {
                    if (action.getOwnerID() != null && !userUID.equals(action.getOwnerID())) {
                        continue;
                    }
                    actionsVisibleForUser.add(action);
                }
                // Only the in-memory list is replaced; nothing is written to the table.
                item.setActions(actionsVisibleForUser);
            }
        }
        return result;
    }

    /**
     * Reloads each category from its row, then its parameters, subcategories and actions,
     * recursing through refreshSubCollections. A null collection gives an empty list; the same
     * objects are returned in a new list.
     */
    public static List<ActionCategoryE> refresh(Collection<ActionCategoryE> data) throws SQLException {
        Dao<ActionCategoryE, Long> dao = getActionCDao();
        List<ActionCategoryE> result = new ArrayList<ActionCategoryE>();
        if (data != null) {
            for (ActionCategoryE item: data) {
                dao.refresh(item);
                refreshSubCollections(item);
                result.add(item);
            }
            return result;
        }
        else {
            return result;
        }
    }

    public static void refreshWithoutSubCollections(ActionCategoryE item) throws SQLException {
        getActionCDao().refresh(item);
    }

    /**
     * Each sub-collection is replaced by the list its refresh returns, so a null collection
     * becomes an empty list.
     */
    private static void refreshSubCollections(ActionCategoryE item) throws SQLException {
        item.setParameters(ActionCategoryParameterEDao.refresh(item.getParameters()));
        item.setSubCategories(refresh(item.getSubCategories()));
        item.setActions(ActionEDao.refresh(item.getActions()));
    }

    /**
     * Row ids come back in the order of the given list; null gives an empty list.
     */
    private static List<Long> getFieldCategoryIdList(List<ActionCategoryE> items) {
        List<Long> result = new ArrayList<>();
        if (items != null) {
            for (ActionCategoryE item : items) {
                result.add(item.getId());
            }
            return result;
        }
        else {
            return result;
        }
    }

    public static List<ActionCategoryE> getAllUnsyncData() throws SQLException {
        return getAllUnsyncData(getActionCDao(), "syncStatus");
    }

    public static ActionCategoryE getByUID(Long uid) throws SQLException {
        return findByField(getActionCDao(), "categoryID", uid);
    }

    /**
     * True only when the table has no rows at all, roots and subcategories alike.
     */
    public static boolean isEmpty() throws SQLException {
        return getActionCDao().countOf() == 0;
    }
}
