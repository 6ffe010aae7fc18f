/*
 * Stores and reads the parameter rows of action categories. mergeCollection upserts parameters by
 * their server parameter id in one transaction, refresh reloads them in place, and the remaining
 * methods fetch one by id, delete one, or list those marked unsynced.
 */
package com.quabetro.izdorov.persistence.dao.actions;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ActionCategoryParameterEDao extends GenericDao {

    /**
     * Called by the category merge once each parameter points at its category; a null collection
     * does nothing.
     */
    public static void mergeCollection(final Collection<ActionCategoryParameterE> data) throws SQLException {
        if (data != null) {
            final Dao<ActionCategoryParameterE, Long> dao = getActionPDao();
            runInTransaction(getHelper(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (ActionCategoryParameterE item: data) {
                        // The match is by parameterID alone, not by category, so the same id under
                        // two categories resolves to one stored row.
                        ActionCategoryParameterE existingItem = getParameterByParameterId(item.getParameterID());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        }
                        else {
                            // With no match, the incoming object itself is inserted.
                            dao.create(item);
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Reloads each object in place from its row and returns the same objects in a new list; null
     * gives an empty list.
     */
    public static List<ActionCategoryParameterE> refresh(Collection<ActionCategoryParameterE> data) throws SQLException {
        Dao<ActionCategoryParameterE, Long> dao = getActionPDao();
        List<ActionCategoryParameterE> result = new ArrayList<ActionCategoryParameterE>();
        if (data != null) {
            for (ActionCategoryParameterE item: data) {
                dao.refresh(item);
                result.add(item);
            }
            return result;
        }
        else {
            return result;
        }
    }

    public static ActionCategoryParameterE getParameterByParameterId(Long id) throws SQLException {
        Dao<ActionCategoryParameterE, Long> dao = getActionPDao();

        return findByField(dao, "parameterID", id);
    }

    public static void delete(ActionCategoryParameterE item) throws SQLException {
        getActionPDao().delete(item);
    }

    public static List<ActionCategoryParameterE> getAllUnsyncActionCategoryParams() throws SQLException {
        return getAllUnsyncData(getActionPDao(), "syncStatus");
    }
}
