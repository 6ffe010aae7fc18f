/*
 * Syncs SMCategoryE rows and their children with a downloaded set. mergeCollection, in one
 * transaction, upserts each category by "categoryID" through merge, which also merges its
 * SMCategoryLocE rows via SMCategoryLocEDao and its SMParameterE rows via SMParameterEDao and
 * reports the parameter ids still in use. Afterwards categories whose categoryID was not received
 * are deleted with their parameters, and parameters outside the used list are removed. A
 * categoryId of -1 marks a general category that is never written. Reads return all categories, or
 * those owned by no one or by the current user.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class SMCategoryEDao extends GenericDao {

    /**
     * Merge and delete old categories and parameters.
     */
    public static void mergeCollection(final Collection<SMCategoryE> data) throws SQLException {
        if (data != null) {
            final Dao<SMCategoryE, Long> dao = getSMCategoryDao();
            runInTransaction(getHelper(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            List<Long> usedCategoryIdList = new ArrayList<Long>();
                            List<Long> usedParameterIdList = new ArrayList<Long>();
                            // Example: incoming categoryIds [-1, 5, 9] give usedCategoryIdList [5,
                            // 9], so the cleanup deletes stored categories other than 5 and 9,
                            // while parameters of all three, including -1, land in
                            // usedParameterIdList and survive.
                            for (final SMCategoryE item : data) {
                                if (item.getCategoryId() != -1L) {
                                    // the general category (-1) has no category UID
                                    usedCategoryIdList.add(item.getCategoryId());
                                }
                                usedParameterIdList.addAll(merge(item));
                            }

                            // find old categories and attached parameters and delete them
                            QueryBuilder<SMCategoryE, Long> queryBuilder = dao.queryBuilder();
                            // No stored row has categoryID -1, because merge never creates one, so
                            // leaving -1 out of the list deletes nothing extra.
                            queryBuilder.where().notIn("categoryID", usedCategoryIdList);

                            PreparedQuery<SMCategoryE> preparedQuery = queryBuilder.prepare();
                            List<SMCategoryE> result = dao.query(preparedQuery);
                            for (SMCategoryE category : result) {
                                delete(category);
                            }
                            // also delete parameters which are not used (e.g. parameter is not
                            // bound with any category).
                            SMParameterEDao.deleteNotUsedSMParameters(usedParameterIdList);
                            return null;
                        }
                    });
        }
    }

    /**
     * Merge single item.
     * Merge both its children: locCategory and parameters.
     * @return List of used parameter IDs
     */
    private static List<Long> merge(final SMCategoryE item) throws SQLException {
        // A found category keeps its row and takes the incoming values; a new one is inserted
        // unless its id is -1. Children of a -1 category are still merged, pointing at the unsaved
        // object.
        List<Long> usedParameterIdList = new ArrayList<Long>();

        final Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        SMCategoryE existingItem = findByField(dao, "categoryID", item.getCategoryId());
        if (existingItem != null) {
            existingItem.update(item);
            dao.update(existingItem);
        } else {
            existingItem = item;
            if (existingItem.getCategoryId() != -1L) {
                // for general category (which has no remote category UID), is not stored in database
                dao.create(existingItem);
            }
        }
        // Children are pointed at existingItem, the stored row when one exists, before saving, so
        // their foreign key refers to it.
        if (existingItem.getLocalizedCategories() != null) {
            for (SMCategoryLocE locCategory : existingItem.getLocalizedCategories()) {
                locCategory.setCategory(existingItem);
            }
            SMCategoryLocEDao.mergeCollection(existingItem.getLocalizedCategories());
        }
        if (existingItem.getParams() != null) {
            for (SMParameterE parameter : existingItem.getParams()) {
                parameter.setCategory(existingItem);
            }
            // The ids returned by SMParameterEDao.mergeCollection are what keep these parameters
            // out of the later unused-parameter delete.
            usedParameterIdList.addAll(SMParameterEDao.mergeCollection(existingItem.getParams()));
        }
        return usedParameterIdList;
    }

    /**
     * Parameters go through SMParameterEDao.deleteCascade before the category row is deleted;
     * localized category rows are not touched here.
     */
    private static void delete(SMCategoryE item) throws SQLException {
        final Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        if (item.getParams() != null) {
            for (SMParameterE child : item.getParams()) {
                SMParameterEDao.deleteCascade(child);
            }
        }
        dao.delete(item);
    }

    public static List<SMCategoryE> refresh(Collection<SMCategoryE> data) throws SQLException {
        final Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        List<SMCategoryE> result = new ArrayList<SMCategoryE>();
        // data must not be null; each item is reloaded in place and the same instances are
        // returned.
        for (SMCategoryE item : data) {
            dao.refresh(item);
            result.add(item);
        }
        return result;
    }

    public static void refresh(SMCategoryE item) throws SQLException {
        getSMCategoryDao().refresh(item);
    }

    public static void refreshWithoutSubCollections(SMCategoryE item) throws SQLException {
        final Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        dao.refresh(item);
    }

    public static SMCategoryE getCategoryByUID(Long uid) throws SQLException {
        return findByField(getSMCategoryDao(), "categoryID", uid);
    }

    /**
     * Counts every category row, whatever its owner.
     */
    public static boolean isEmpty() throws SQLException {
        return getSMCategoryDao().countOf() == 0;
    }

    public static void update(SMCategoryE item) throws SQLException {
        final Dao<SMCategoryE, Long> dao = getSMCategoryDao();
        dao.update(item);
    }

    public static List<SMCategoryE> getAllItems() throws SQLException {
        Dao<SMCategoryE, Long> dao = getSMCategoryDao();

        // The current user's internal id is mapped to the user's uid, because ownerId holds the
        // uid. Rows with null ownerId are shared and always included; the rest must match that
        // uid.
        Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();

        QueryBuilder<SMCategoryE, Long> queryBuilder = dao.queryBuilder();
        Where<SMCategoryE, Long> where = queryBuilder.where();
        where.isNull("ownerId").or().eq("ownerId", userUID);

        PreparedQuery<SMCategoryE> preparedQuery = queryBuilder.prepare();
        return dao.query(preparedQuery);
    }

    public static void addCategory(SMCategoryE category) throws SQLException {
        // The category is created first so it has an id before each localized row is linked to it
        // and saved through addCategoryrLoc.
        getSMCategoryDao().create(category);
        if (category.getLocalizedCategories() != null) {
            for(SMCategoryLocE item : category.getLocalizedCategories()) {
                item.setCategory(category);
                SMCategoryLocEDao.addCategoryrLoc(item);
            }
        }
    }
}
