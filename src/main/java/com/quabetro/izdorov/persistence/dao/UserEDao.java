/*
 * Persists UserE rows and keeps per-area sync markers on the current user. Username and password
 * are stored encoded through HPController.encode. findByCreds encodes its inputs the same way, so
 * the comparison is between encoded values. Methods without an id argument act on the user whose
 * id HPModel holds. Each set…Synchronized method loads a user by id, stamps one field and saves
 * it.
 */
package com.quabetro.izdorov.persistence.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.other.UserE;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

public class UserEDao extends GenericDao {

    public static UserE create(UserE user) throws SQLException{
        Dao<UserE, Long> dao = getUserDao();
        // New users get Constants.MAX_TAB_COUNT before insert, as on merge's create path.
        user.setMaxTabCount(Constants.MAX_TAB_COUNT);
        dao.create(user);
        return user;
    }

    public static UserE findByPK(Long pk) throws SQLException{
        Dao<UserE, Long> dao = getUserDao();
        return dao.queryForId(pk);
    }

    public static UserE findCurrent() throws SQLException{
        return findByPK(HPModel.getInstance().getUserId());
    }

    public static UserE findByCreds (String username, String password) throws SQLException {
        Dao<UserE, Long> dao = getUserDao();

        // Both values are encoded so they compare against the encoded values that merge writes.
        String userName = HPController.encode(username);
        String uPass = HPController.encode(password);


        QueryBuilder<UserE, Long> qb = dao.queryBuilder();
        qb.where()
                .eq("username", userName).and()
                .eq("password", uPass);
        PreparedQuery<UserE> preparedQuery = qb.prepare();
        UserE user = dao.queryForFirst(preparedQuery);
        return user;
    }

    public static UserE update (UserE user) throws SQLException{
        Dao<UserE, Long> dao = getUserDao();
        dao.update(user);
        return user;
    }
    public static UserE updateModules (UserE user) throws SQLException{
            // This works like update but also writes an info log entry.
            Log.i(UserEDao.class.getSimpleName(),"UserE - upd ");
        Dao<UserE, Long> dao = getUserDao();
        dao.update(user);
        return user;
    }

    public static UserE merge(final UserE user) throws SQLException{

        UserE result = runInTransaction(getHelper(),
                new Callable<UserE>() {
                    @Override
                    public UserE call() throws Exception {

                        Dao<UserE, Long> dao = getUserDao();

                        // An existing user is found by its "uid" field, not by primary key.
                        UserE existItem = findByField(dao, "uid", user.getUid());

                        // The encoding mutates the caller's object before it is copied or
                        // inserted.
                        user.setPassword(HPController.encode(user.getPassword()));
                        user.setUsername(HPController.encode(user.getUsername()));

                        if (existItem != null) {
                            existItem.update(user);
                            dao.update(existItem);
                        } else {
                            // On the insert path, the argument object itself is stored and
                            // returned, so it receives the generated id.
                            existItem = user;
                            existItem.setMaxTabCount(Constants.MAX_TAB_COUNT);
                            dao.create(existItem);
                        }

                        return  existItem;

                    }
        });

        return result;
    }

    public static UserE getUserByUserInternalId(Long id) throws SQLException {
        Dao<UserE, Long> dao = getUserDao();
        // Looks the user up through findByField on the "id" column instead of queryForId.
        UserE user = findByField(dao, "id", id);
        return user;
    }

    public static void setActionSynchronized(Long id) throws SQLException {

        UserE user = findByPK(id);
        // Nothing is written when no user has that id. Otherwise the sync date becomes the current
        // time.
        if(user != null){
            user.setAllActionsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setMedicationSynchronized(Long id) throws SQLException {

        UserE user = findByPK(id);
        if(user != null){
            user.setAllMedicamentsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setNutritionSynchronized(Long id) throws SQLException {

        UserE user = findByPK(id);
        if(user != null){
            user.setAllNutritionsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setRecomendationSynchronized(Long id) throws SQLException {

        UserE user = findByPK(id);
        if(user != null){
            user.setAllRecommendationsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setSelfMeasurementSynchronized(Long id) throws SQLException {

        UserE user = findByPK(id);
        if(user != null){
            user.setAllSelfMeasurementsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setSelfMeasurementMetadataSynchronized(Long id) throws SQLException {

        UserE user = findByPK(id);
        if(user != null){
            // This area records a loaded flag instead of a timestamp.
            user.setSelfMeasurementMetadataLoaded(true);
            getUserDao().update(user);
        }
    }

    public static void setOtherExaminationsSynchronized(Long id) throws SQLException {

        UserE user = findByPK(id);
        if(user != null){
            user.setAllOtherExaminationsSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    public static void setLabAnalysisSynchronized(Long id) throws SQLException {

        UserE user = findByPK(id);
        if(user != null){
            user.setAllLabAnalysisSyncDate(new Date());
            getUserDao().update(user);
        }
    }

    // stores the given moment as the current user's last actual update moment
    public static void updateLastActualUpdateMomentField( Long toTimeMoment ) throws  SQLException {
        UserE user = findByPK(HPModel.getInstance().getUserId());
        // toTimeMoment is read as milliseconds since the epoch by the Date constructor.
        user.setLastActualUpdateMoment(new Date(toTimeMoment));
        update(user);
    }

    public static void setMaxTabCount(Long maxTabCount) throws SQLException {
        UserE user = findByPK(HPModel.getInstance().getUserId());
        user.setMaxTabCount(maxTabCount);
        getUserDao().update(user);
    }

    public static Long getMaxTabCount() throws SQLException {
        UserE user = findByPK(HPModel.getInstance().getUserId());
        // Falls back to Constants.MAX_TAB_COUNT when no current user row exists.
        return (user != null)?user.getMaxTabCount(): Constants.MAX_TAB_COUNT;
    }

}
