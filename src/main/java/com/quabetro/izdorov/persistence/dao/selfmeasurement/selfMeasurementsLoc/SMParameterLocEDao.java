/*
 * Keeps localized parameter rows, one for each parameter and locale, in line with incoming data
 * and reads them back. mergeCollection upserts inside runInTransaction and matches each item to a
 * stored row by its parent uId and locale through findByParentUIdAndLocaleType. It never deletes
 * rows that are absent from the batch. The lookups filter by parent parameter and locale, and for
 * parameter lists also by the active flag.
 */
package com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class SMParameterLocEDao extends GenericDao {

    /**
     * A null collection is ignored; an item with no stored counterpart for its uId and locale is
     * created as a new row.
     */
    public static void mergeCollection(final Collection<SMParameterLocE> data) throws SQLException {
        if (data != null) {
            final Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (SMParameterLocE item : data) {
                        SMParameterLocE existingItem = findByParentUIdAndLocaleType(dao, "parameter", false, item.getuId(), item.getLocale());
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

    public static void delete(SMParameterLocE item) throws SQLException {
        final Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
        dao.delete(item);
    }

    /**
     * Returns the first row for this parameter and locale, or null when none matches.
     */
    public static SMParameterLocE getParameterByParentAndLocale(SMParameterE parent, LocaleType locale) throws SQLException {
        SMParameterLocE e = null;
        final Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
        QueryBuilder<SMParameterLocE, Long> builder = dao.queryBuilder();
        builder.where().eq("parameter", parent)
                .and().eq("locale", locale);
        PreparedQuery<SMParameterLocE> preparedQuery = builder.prepare();
        e = dao.queryForFirst(preparedQuery);
        return e;
    }

    /**
     * Delegates to the GenericDao helper and passes "parameter" as the parent column name.
     */
    public static Collection<SMParameterLocE> getAllItems(LocaleType locale) throws SQLException {
        return getAllItems(getSMParameterLocDao(), "parameter", locale);
    }

    /**
     * Returns rows of every locale, active or not, for the parameter.
     */
    public static List<SMParameterLocE> getAllItemsByParent(SMParameterE parameter) throws SQLException {
        final Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
        QueryBuilder<SMParameterLocE, Long> builder = dao.queryBuilder();
        builder.where().eq("parameter", parameter);
        PreparedQuery<SMParameterLocE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Returns only active rows in the given locale, for any parameter in the list.
     */
    public static List<SMParameterLocE> getItemsByParameterList(List<SMParameterE> parameterList, LocaleType locale) throws SQLException {
        final Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
        QueryBuilder<SMParameterLocE, Long> builder = dao.queryBuilder();
        builder.where().in("parameter", parameterList)
                .and().eq("active", true)
                .and().eq("locale", locale);
        PreparedQuery<SMParameterLocE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Inserts directly, without the lookup by uId and locale that mergeCollection performs.
     */
    public static void addParameterLoc(SMParameterLocE item) throws SQLException {
        final Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
        dao.create(item);
    }

    /**
     * Writes the whole row by its id.
     */
    public static void update(SMParameterLocE item) throws SQLException {
        final Dao<SMParameterLocE, Long> dao = getSMParameterLocDao();
        dao.update(item);
    }
}
