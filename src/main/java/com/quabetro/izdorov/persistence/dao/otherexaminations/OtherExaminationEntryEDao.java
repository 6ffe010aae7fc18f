/*
 * Stores, reads and syncs the current user's examination entries along with their attached files.
 * mergeCollection applies incoming entries by entryID. Active ones update or insert the stored row
 * and then hand their files to OtherExaminationFileEDao.mergeCollection, while inactive ones
 * delete the stored entry together with its files. Local changes go through
 * addOtherExaminationEntry and update, which mark the row as unsynced, and markAsSync sets it to
 * SYNC; getAllUnsyncOEEntry lists the rows not yet in SYNC. Queries filter the "user" column by
 * HPModel's user id and, except for the unsync query, keep only active entries.
 */
package com.quabetro.izdorov.persistence.dao.otherexaminations;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class OtherExaminationEntryEDao extends GenericDao {


    public static void mergeCollection(final Collection<OtherExaminationEntryE> data) throws SQLException{
        if(data!=null){
            final Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();


            runInTransaction(getHelper(), new Callable() {

                @Override
                public Object call() throws Exception {
                    for (OtherExaminationEntryE item : data) {
                        // Looks up by the entryID column, with "user" passed as the column that
                        // narrows the lookup. A null result sends the item down the insert branch.
                        OtherExaminationEntryE existingItem = findByFieldAndUser(dao, "entryID", item.getEntryId(),"user");
                        if (existingItem != null) {

                            // inactive incoming entries remove the stored one together with its files
                            if(item.getIsActive()){
                                existingItem.update(item);
                                dao.update(existingItem);
                            }else{
                                deleteCascade(existingItem);
                            }

                        } else {
                            // An inactive incoming entry with no stored match is not inserted.
                            // Because existingItem is then that inactive object, its files are
                            // skipped below as well.
                            existingItem = item;
                            if(item.getIsActive()){
                                dao.create(existingItem);
                            }

                        }
                        // Each file is pointed at the stored entry before the merge, so any new
                        // file rows are created under that entry.
                        if (existingItem.getIsActive() && existingItem.getFiles() != null) {
                            for (OtherExaminationFileE childItem : existingItem.getFiles()){
                                childItem.setEntry(existingItem);
                            }
                            OtherExaminationFileEDao.mergeCollection(existingItem.getFiles());
                        }

                    }
                    return null;
                }
            });
        }
    }

    public static List<OtherExaminationEntryE> getAllOEEntriesByDateAndUser(Date date) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();

        QueryBuilder<OtherExaminationEntryE, Long> builder = dao.queryBuilder();
        // The date must equal the stored value exactly, so a Date that carries a different time of
        // day does not match.
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("date", date).and().eq("isActive",true);

        PreparedQuery<OtherExaminationEntryE> preparedQuery = builder.prepare();
        List<OtherExaminationEntryE> result = dao.query(preparedQuery);
        return result;
    }

    public static List<OtherExaminationEntryE> getAllOEEntriesByUser() throws SQLException{
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();

        QueryBuilder<OtherExaminationEntryE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("isActive",true);

        PreparedQuery<OtherExaminationEntryE> preparedQuery = builder.prepare();
        List<OtherExaminationEntryE> result = dao.query(preparedQuery);
        return result;
    }


    public static List<Date> getAllDatesByCategoryAndUser(OtherExaminationCategoryE category) throws SQLException{

        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();

        QueryBuilder<OtherExaminationEntryE, Long> builder = dao.queryBuilder();

        // distinct together with selectColumns("date") returns one entry object per distinct date,
        // with only the date filled in, which is why only getDate is copied out. The category is
        // compared by its local id. Example: three active entries spread over two days give two
        // dates.
        builder.distinct().selectColumns("date").where().eq("user", HPModel.getInstance().getUserId()).and().eq("category", category.getId()).and().eq("isActive",true);

        PreparedQuery<OtherExaminationEntryE> preparedQuery = builder.prepare();

        List<OtherExaminationEntryE> list = dao.query(preparedQuery);

        List<Date> result = new ArrayList<Date>();

        for (OtherExaminationEntryE item : list) {
            result.add(item.getDate());
        }

        return result;

    }

    public static List<Date> getAllDatesByUser() throws SQLException{
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();

        QueryBuilder<OtherExaminationEntryE, Long> builder = dao.queryBuilder();

        // Same query as above, but across all categories, so a day that has entries in two
        // categories still appears only once.
        builder.distinct().selectColumns("date").where().eq("user", HPModel.getInstance().getUserId()).and().eq("isActive",true);

        PreparedQuery<OtherExaminationEntryE> preparedQuery = builder.prepare();

        List<OtherExaminationEntryE> list = dao.query(preparedQuery);

        List<Date> result = new ArrayList<Date>();

        for (OtherExaminationEntryE item : list) {
            result.add(item.getDate());
        }

        return result;

    }

    public static List<OtherExaminationEntryE> refreshWithSubCollections(Collection<OtherExaminationEntryE> data) throws SQLException {
        Dao<OtherExaminationEntryE,Long> dao = getOEEntryDao();

        List<OtherExaminationEntryE> result = new ArrayList<OtherExaminationEntryE>();
        if(data!=null){
            for(OtherExaminationEntryE item:data){
                dao.refresh(item);
                // Files are reloaded only when the entry already has a non-empty collection. A
                // null or empty collection is left untouched.
                if(item.getFiles()!=null && item.getFiles().size() > 0){
                    item.setFiles(OtherExaminationFileEDao.refresh(item.getFiles()));
                }
                result.add(item);
            }
            return result;
        }
        return result;

    }

    public static void refreshWithSubCollections(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE,Long> dao = getOEEntryDao();

        dao.refresh(item);
        if(item.getFiles()!=null && item.getFiles().size() > 0){
            item.setFiles(OtherExaminationFileEDao.refresh(item.getFiles()));
        }
    }
    public static List<OtherExaminationEntryE> refreshWithoutSubCollections(Collection<OtherExaminationEntryE> data) throws SQLException {
        Dao<OtherExaminationEntryE,Long> dao = getOEEntryDao();

        List<OtherExaminationEntryE> result = new ArrayList<OtherExaminationEntryE>();
        if(data!=null){
            for(OtherExaminationEntryE item:data){
                // Only the entry columns are reloaded. The files collection keeps whatever it
                // held.
                dao.refresh(item);
                result.add(item);
            }
            return result;
        }
        return result;

    }

    public static void refreshWithoutSubCollections(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE,Long> dao = getOEEntryDao();

        dao.refresh(item);

    }
    public static void deleteCascade(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        // Each file goes through OtherExaminationFileEDao.delete, which also removes its image
        // from disk when no active row still uses that name. The entry row is deleted after its
        // files.
        if(item.getFiles()!=null){
            for(OtherExaminationFileE child : item.getFiles()){
                OtherExaminationFileEDao.delete(child);
            }
        }
        dao.delete(item);
    }

    public static void delete(OtherExaminationEntryE item) throws SQLException{
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        // Removes only the entry row and leaves its files in place, unlike deleteCascade.
        dao.delete(item);
    }

    public static void addOtherExaminationEntry(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        // A new local entry gets the current user and NOT_SYNC_NEW, so getAllUnsyncOEEntry picks
        // it up.
        item.setUser(UserEDao.findCurrent());
        item.setSyncStatus(SyncStatusEx.NOT_SYNC_NEW);
        dao.create(item);
    }

    public static void update(OtherExaminationEntryE item) throws SQLException {
        update(item,true);
    }

    /**
     * With isUpdateStatus false, the sync status is written back as the object already holds it.
     * With true it becomes NOT_SYNC_UPDATED, even for an entry that is still marked NOT_SYNC_NEW.
     */
    public static void update(OtherExaminationEntryE item, boolean isUpdateStatus) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        if(isUpdateStatus){
            item.setSyncStatus(SyncStatusEx.NOT_SYNC_UPDATED);
        }

        dao.update(item);
    }

    public static void markAsSync(OtherExaminationEntryE item) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();
        item.setSyncStatus(SyncStatusEx.SYNC);
        dao.update(item);
    }

    public static List<OtherExaminationEntryE> getAllUnsyncOEEntry(boolean isAvailable) throws SQLException {
        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();

        QueryBuilder<OtherExaminationEntryE, Long> builder = dao.queryBuilder();
        // ne SYNC matches both NOT_SYNC_NEW and NOT_SYNC_UPDATED. isAvailable chooses between
        // active and inactive entries; it does not remove the filter.
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().ne("syncStatus", SyncStatusEx.SYNC).and().eq("isActive",isAvailable);

        PreparedQuery<OtherExaminationEntryE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);
    }

    public static OtherExaminationEntryE getOEEntryByUidAndUser(long uid) throws SQLException {

        Dao<OtherExaminationEntryE, Long> dao = getOEEntryDao();

        QueryBuilder<OtherExaminationEntryE, Long> builder = dao.queryBuilder();
        builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("isActive", true).and().eq("entryID", uid);

        PreparedQuery<OtherExaminationEntryE> preparedQuery = builder.prepare();
        // queryForFirst gives the first match or null. Only the current user's active entries are
        // searched, so an inactive entry with this entryID gives null.
        return dao.queryForFirst(preparedQuery);

    }
}
