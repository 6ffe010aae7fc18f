/*
 * Keeps localized category rows, one for each category and locale, in line with incoming data and
 * reads them back. mergeCollection upserts inside runInTransaction and matches each item to a
 * stored row by its parent uId and locale through findByParentUIdAndLocaleType. Unlike the value
 * merge, it never deletes rows that are missing from the batch. The lookups filter by parent
 * category and locale, and for category lists also by the active flag.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class SMCategoryLocEDao extends GenericDao {

    /**
     * A null collection is ignored; an item with no stored counterpart for its uId and locale is
     * created as a new row.
     */
    public static void mergeCollection(final Collection<SMCategoryLocE> data) throws SQLException {
        if (data != null) {
            final Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();

            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (SMCategoryLocE item : data) {
                        SMCategoryLocE existingItem = findByParentUIdAndLocaleType(dao, "category", false, item.getuId(), item.getLocale());
                        if (existingItem != null) {
                            // The stored row takes the incoming fields, so it keeps its own id.
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            dao.create(item);
                        }
                    }
                    return null;
                }
            });
        }
    }

    public static void delete(SMCategoryLocE item) throws SQLException {
        final Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
        dao.delete(item);
    }

    /**
     * Returns the first row for this category and locale, or null when none matches.
     */
    public static SMCategoryLocE getCategoryByParentAndLocale(SMCategoryE parent, LocaleType locale) throws SQLException {
        SMCategoryLocE e = null;
        final Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
        QueryBuilder<SMCategoryLocE, Long> builder = dao.queryBuilder();
        builder.where().eq("category", parent)
                .and().eq("locale", locale);
        PreparedQuery<SMCategoryLocE> preparedQuery = builder.prepare();
        e = dao.queryForFirst(preparedQuery);
        return e;
    }

    /**
     * Delegates to the GenericDao helper and passes "category" as the parent column name.
     */
    public static Collection<SMCategoryLocE> getAllItems(LocaleType locale) throws SQLException {
        return getAllItems(getSMCategoryLocDao(), "category", locale);
    }

    /**
     * Returns only active rows in the given locale, for any category in the list.
     */
    public static List<SMCategoryLocE> getItemsByCategoryList(List<SMCategoryE> categoryList, LocaleType locale) throws SQLException {
        final Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
        QueryBuilder<SMCategoryLocE, Long> builder = dao.queryBuilder();
        builder.where().in("category", categoryList)
                .and().eq("active", true)
                .and().eq("locale", locale);
        PreparedQuery<SMCategoryLocE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Returns rows of every locale, active or not, for the category.
     */
    public static List<SMCategoryLocE> getAllItemsByParent(SMCategoryE category) throws SQLException {
        final Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
        QueryBuilder<SMCategoryLocE, Long> builder = dao.queryBuilder();
        builder.where().eq("category", category);
        PreparedQuery<SMCategoryLocE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Writes the whole row by its id.
     */
    public static void update(SMCategoryLocE item) throws SQLException {
        final Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
        dao.update(item);
    }

    /**
     * Inserts directly, without the lookup by uId and locale that mergeCollection performs.
     */
    public static void addCategoryrLoc(SMCategoryLocE item) throws SQLException {
        final Dao<SMCategoryLocE, Long> dao = getSMCategoryLocDao();
        dao.create(item);
    }
}
