/*
 * Stores the list items of a recommendation. mergeCollection gets the parent's database id and,
 * unless the parent is new, first deletes every row whose "recommenradion" column holds that id,
 * then inserts each given item, so the stored list mirrors the incoming one instead of being
 * matched item by item. refresh reloads items from the local database, and delete removes a single
 * row.
 */
package com.quabetro.izdorov.persistence.dao.recommendations;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationListItemE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecommendationListItemEDao extends GenericDao {

    /**
     * isNewUserAction true skips the delete, since a freshly created parent has no stored items.
     * When it is false and data is null, the parent ends with no items at all.
     */
    public static void mergeCollection(Long rId, List<RecommendationListItemE> data, boolean isNewUserAction) throws SQLException {
        final Dao<RecommendationListItemE, Long> dao = getRecommendationListItemDao();
        if (!isNewUserAction) {
            deleteAllItemsByRecommendationId(rId);
        }
        if (data != null) {
            for (RecommendationListItemE item : data) {
                dao.create(item);
            }
        }
    }

    /**
     * Refresh objects from local db
     */
    public static List<RecommendationListItemE> refresh(Collection<RecommendationListItemE> data) throws SQLException {
        // Each item is reloaded in place and the same instances are put into a new list; null data
        // yields an empty list.
        final Dao<RecommendationListItemE, Long> dao = getRecommendationListItemDao();
        List<RecommendationListItemE> result = new ArrayList<RecommendationListItemE>();
        if (data != null) {
            for (RecommendationListItemE item : data) {
                dao.refresh(item);
                result.add(item);
            }
        }
        return result;
    }

    public static void delete(final RecommendationListItemE item) throws SQLException {
        final Dao<RecommendationListItemE, Long> dao = getRecommendationListItemDao();
        dao.delete(item);
    }

    /**
     * Deletes by the parent id through the "recommenradion" column and prints the number of
     * removed rows to standard output.
     */
    private static void deleteAllItemsByRecommendationId(Long recommendationID) throws SQLException {
        Dao<RecommendationListItemE, Long> dao = getRecommendationListItemDao();
        DeleteBuilder<RecommendationListItemE, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("recommenradion", recommendationID);
        PreparedDelete<RecommendationListItemE> preparedDelete = deleteBuilder.prepare();
        System.out.println("NUM ROWS = " + dao.delete(preparedDelete));
    }
}
