/*
 * Static data-access helpers for OtherExaminationCategoryLocE rows, built on GenericDao's shared
 * helper and query methods. mergeCollection upserts incoming rows inside one transaction, matching
 * each one by its parent uId and locale through findByParentUIdAndLocaleType; the one-argument
 * overload only supplies the default Dao. The read methods filter on the
 * "otherExaminationCategory" parent column, the "active" flag and the "locale" column, and return
 * either the first match for one parent or all matches for a list of parents. No state is held
 * here; each method fetches its Dao through getOECategoryLocDao.
 */
package com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class OtherExaminationCategoryLocEDao extends GenericDao {

    /**
     * Null data is a no-op and opens no transaction. Rows are matched rather than replaced: a
     * found row copies the incoming values through update and is written back under its own id,
     * while an unmatched item is inserted as given.
     */
    public static void mergeCollection(final Dao<OtherExaminationCategoryLocE, Long> oECategoryLocDao, final Collection<OtherExaminationCategoryLocE> data) throws SQLException {
        if (data != null) {
            runInTransaction(getHelper(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (final OtherExaminationCategoryLocE item : data) {
                                OtherExaminationCategoryLocE existingItem = findByParentUIdAndLocaleType(
                                        oECategoryLocDao,
                                        "otherExaminationCategory",
                                        false,
                                        item.getuId(),
                                        item.getLocale());
                                if (existingItem != null) {
                                    existingItem.update(item);
                                    oECategoryLocDao.update(existingItem);
                                } else {
                                    existingItem = item;
                                    oECategoryLocDao.create(existingItem);
                                }
                            }
                            return null;
                        }
                    });
        }

    }

    public static void mergeCollection(final Collection<OtherExaminationCategoryLocE> data) throws SQLException {
        mergeCollection(getOECategoryLocDao(), data);
    }

    public static void delete(OtherExaminationCategoryLocE item) throws SQLException {
        getOECategoryLocDao().delete(item);
    }

    public static Collection<OtherExaminationCategoryLocE> getAllItems(final LocaleType locale) throws SQLException {
        return getAllItems(getOECategoryLocDao(), "otherExaminationCategory", locale);
    }

    /**
     * Requires the row to be active and in the given locale. queryForFirst returns null when no
     * such row exists for the category, so callers must handle a missing translation.
     */
    public static OtherExaminationCategoryLocE getCategoryByParent(OtherExaminationCategoryE category, LocaleType locale) throws SQLException {
        Dao<OtherExaminationCategoryLocE, Long> dao = getOECategoryLocDao();
        QueryBuilder<OtherExaminationCategoryLocE, Long> queryBuilder = dao.queryBuilder();
        Where<OtherExaminationCategoryLocE, Long> where = queryBuilder.where();
        where.eq("otherExaminationCategory", category).and().eq("active", true).and().eq("locale", locale);

        PreparedQuery<OtherExaminationCategoryLocE> preparedQuery = queryBuilder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Uses an IN clause over categoryList with the same active and locale filters. Parents without
     * a matching row are simply absent, so the result can be shorter than the list and carries no
     * link back to list positions.
     */
    public static Collection<OtherExaminationCategoryLocE> getItemsByCategoryList(List<OtherExaminationCategoryE> categoryList, LocaleType locale) throws SQLException {
        Dao<OtherExaminationCategoryLocE, Long> dao = getOECategoryLocDao();
        QueryBuilder<OtherExaminationCategoryLocE, Long> queryBuilder = dao.queryBuilder();
        Where<OtherExaminationCategoryLocE, Long> where = queryBuilder.where();
        where.in("otherExaminationCategory", categoryList).and().eq("active", true).and().eq("locale", locale);

        PreparedQuery<OtherExaminationCategoryLocE> preparedQuery = queryBuilder.prepare();
        return dao.query(preparedQuery);
    }
}
