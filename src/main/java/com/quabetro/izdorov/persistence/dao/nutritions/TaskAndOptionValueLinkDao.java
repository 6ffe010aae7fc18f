/*
 * Writes, refreshes and removes task–option-value link rows, tying each stored link to the current
 * user. storeCollection resolves that user once from HPModel's user id and inserts every link
 * under it. deleteAllDataByUser removes rows by that user's row id, and refresh reloads links and
 * their food option values in place.
 */
package com.quabetro.izdorov.persistence.dao.nutritions;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class TaskAndOptionValueLinkDao extends GenericDao {


    /**
     * A null collection does nothing. Each item is inserted with create and never matched against
     * stored rows, so storing the same links twice gives duplicate rows.
     */
    public static void storeCollection(final Collection<TaskAndOptionValueLink> data) throws SQLException{
        if(data!=null){
            // Resolved once, outside the callable, so every link in the batch gets the same user
            // object.
            final UserE user =  UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

            runInTransaction(getHelper(), new Callable() {

                @Override
                public Object call() throws Exception {
                    Dao<TaskAndOptionValueLink,Long> dao = getTaskAndOptionValueLinkDao();
                    for (TaskAndOptionValueLink item : data) {
                        item.setUser(user);
                        dao.create(item);
                    }
                    return null;
                }
            });
        }
    }

    public static void deleteAllDataByUser() throws SQLException {
        // The internal user id from HPModel is turned into the user's row id, which is the value
        // compared against the "userId" column below.
        Long userId  = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getId();
        Dao<TaskAndOptionValueLink, Long> dao = getTaskAndOptionValueLinkDao();

        DeleteBuilder<TaskAndOptionValueLink, Long> builder = dao.deleteBuilder();
        builder.where().eq("userId",userId);
        PreparedDelete<TaskAndOptionValueLink> preparedDelete = builder.prepare();
        dao.delete(preparedDelete);
    }


    public static List<TaskAndOptionValueLink> refresh(Collection<TaskAndOptionValueLink> data) throws SQLException {
        Dao<TaskAndOptionValueLink,Long> dao = getTaskAndOptionValueLinkDao();

        List<TaskAndOptionValueLink> result = new ArrayList<TaskAndOptionValueLink>();
        if(data!=null){
            for(TaskAndOptionValueLink item:data){
               // Reloads the link's own columns from its row, and the next line reloads the
               // attached food option value. The same objects are collected into a new list, which
               // stays empty for null input.
               dao.refresh(item);
                FoodOptionValueEDao.refresh(item.getFoodOptionValue());
                result.add(item);
            }
            return result;
        }
        return result;
    }


    public static void add(TaskAndOptionValueLink item) throws SQLException {
        getTaskAndOptionValueLinkDao().create(item);

    }

    public static void delete(TaskAndOptionValueLink item) throws SQLException {
        getTaskAndOptionValueLinkDao().delete(item);

    }

}
