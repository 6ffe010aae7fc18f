/*
 * Stores, syncs and deletes files attached to examination entries, and removes their images from
 * disk. mergeCollection matches incoming files on fileID, updates the active ones and deletes
 * stored ones that arrive inactive. delete removes the row and, when no active row still uses the
 * file's name, also removes the image from the other-tests image folder. addOtherExaminationFile,
 * update and markAsSync set the NOT_SYNC/SYNC status that the unsync queries read.
 */
package com.quabetro.izdorov.persistence.dao.otherexaminations;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.service.FileManagerService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class OtherExaminationFileEDao extends GenericDao {


    public static void mergeCollection(final Collection<OtherExaminationFileE> data) throws SQLException{
        if(data!=null){
            final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();

            runInTransaction(getHelper(), new Callable() {

                @Override
                public Object call() throws Exception {
                    for (OtherExaminationFileE item : data) {
                        // Matched on fileID with no user filter, unlike entries, which are
                        // narrowed by user. A null result sends the item to the insert branch.
                        OtherExaminationFileE existingItem = findByField(dao, "fileID", item.getFileId());
                        if (existingItem != null) {

                            if(item.getIsActive()){
                                existingItem.update(item);
                                dao.update(existingItem);
                            }else{
                                // Goes through delete rather than dao.delete, so the image on disk
                                // can be removed too.
                                delete(existingItem);
                            }

                        } else {
                            existingItem = item;
                            // An inactive file with no stored match is not inserted.
                            if(item.getIsActive()){
                                dao.create(existingItem);
                            }

                        }

                    }
                    return null;
                }
            });
        }
    }

    // removes files of the given entries whose ids are not in the used list
    public static void deleteNotUsedOEFiles(final List<Long> usedOEFileIdList, final List<Long> usedOEEntryIdList) throws SQLException{
        final Dao<OtherExaminationFileE, Long> dao = getOEFileDao();

        // If either list is null, the delete is skipped entirely.
        if(usedOEEntryIdList!=null && usedOEFileIdList!=null) {

            runInTransaction(getHelper(), new Callable() {

                @Override
                public Object call() throws Exception {
                    DeleteBuilder<OtherExaminationFileE, Long> builder = dao.deleteBuilder();
                    // The kept ids are compared with the local "id" column, not fileID, and only
                    // files of the listed entries are affected. Example: entry ids [5] and file
                    // ids [10, 11] delete every file of entry 5 whose id is neither 10 nor 11.
                    builder.where().in("entry", usedOEEntryIdList).and().notIn("id", usedOEFileIdList);
                    PreparedDelete<OtherExaminationFileE> preparedDelete = builder.prepare();
                    dao.delete(preparedDelete);

                    return null;
                }
            });
        }
    }
    public static List<OtherExaminationFileE> refresh(Collection<OtherExaminationFileE> data) throws SQLException {
        Dao<OtherExaminationFileE,Long> dao = getOEFileDao();

        List<OtherExaminationFileE> result = new ArrayList<OtherExaminationFileE>();
        if(data!=null){
            for(OtherExaminationFileE item:data){
                dao.refresh(item);
                result.add(item);
            }
            return result;
        }
        return result;

    }

    public static void refresh(OtherExaminationFileE item) throws SQLException {
        Dao<OtherExaminationFileE,Long> dao = getOEFileDao();

        dao.refresh(item);
    }

    public static void delete(OtherExaminationFileE item) throws SQLException {
        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        // The row is deleted before the name check, so this record itself is not counted as a
        // remaining user of the image.
        dao.delete(item);

        // the image file is removed only when no other active record refers to it
        if(item.getName() != null && !isExistFilesFindByFileName(item.getName())){
            // The path is built from the images directory, then the IMAGE_OTHER_TESTS folder name,
            // then the file name.
            ImageManager.getInstance().deleteFile(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + ImageType.IMAGE_OTHER_TESTS.getName() + File.separator + item.getName());
        }

    }



    public static OtherExaminationFileE getOtherExaminationFileById(Long id) throws SQLException {

        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        // Looks up by the local "id" column, not by fileID.
        return findByField(dao, "id", id);

    }

    public static void addOtherExaminationFile(OtherExaminationFileE file) throws SQLException{
        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        // Files use the two-valued SyncStatus, so a new file and an edited file are both just
        // NOT_SYNC.
        file.setSyncStatus(SyncStatus.NOT_SYNC);
        file.setUser(UserEDao.findCurrent());
        dao.create(file);
    }

    public static void update(OtherExaminationFileE file) throws SQLException {
        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        file.setSyncStatus(SyncStatus.NOT_SYNC);

        dao.update(file);
    }

    public static void markAsSync(OtherExaminationFileE file) throws SQLException {
        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();
        file.setSyncStatus(SyncStatus.SYNC);
        dao.update(file);
    }


    public static List<OtherExaminationFileE> getAllUnsyncOEFiles(boolean isAvailable) throws SQLException {
        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();

        QueryBuilder<OtherExaminationFileE, Long> builder = dao.queryBuilder();
        // Files keep their flag in the "active" column, while entries use "isActive".
        builder.where().eq("user",  HPModel.getInstance().getUserId()).and().ne("syncStatus", SyncStatus.SYNC).and().eq("active",isAvailable) ;

        PreparedQuery<OtherExaminationFileE> preparedQuery = builder.prepare();
        return dao.query(preparedQuery);

    }

    public static List<OtherExaminationFileE> getAllUnsyncOEFilesByEntry(OtherExaminationEntryE entry, boolean isAvailable) throws SQLException{

        // Stays null when entry is null, so the caller gets null instead of an empty list.
        List<OtherExaminationFileE> result = null;
        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();

        QueryBuilder<OtherExaminationFileE, Long> builder = dao.queryBuilder();

        if(entry != null) {
            builder.where().eq("user", HPModel.getInstance().getUserId()).and().eq("entry", entry).and().ne("syncStatus", SyncStatus.SYNC).and().eq("active",isAvailable);
            PreparedQuery<OtherExaminationFileE> preparedQuery = builder.prepare();
            result = dao.query(preparedQuery);
        }
        return result;

    }

    public static Boolean isExistFilesFindByFileName(String fileName) throws SQLException {

        List<OtherExaminationFileE> result = new ArrayList<OtherExaminationFileE>();

        Dao<OtherExaminationFileE, Long> dao = getOEFileDao();

        QueryBuilder<OtherExaminationFileE, Long> builder = dao.queryBuilder();
        // Only active rows with exactly this name count. Inactive rows do not keep an image on
        // disk.
        builder.where().eq("name", fileName).and().eq("active", true);

        PreparedQuery<OtherExaminationFileE> preparedQuery = builder.prepare();
        result.addAll(dao.query(preparedQuery));

        return result.size() > 0 ? true : false;

    }
}
