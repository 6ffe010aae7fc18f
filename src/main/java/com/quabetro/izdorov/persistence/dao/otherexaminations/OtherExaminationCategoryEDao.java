/*
 * Keeps examination categories in step with incoming data and loads them together with their
 * entries. mergeCollection matches incoming categories on the categoryID column, updates or
 * inserts them, and then passes their localized categories to OtherExaminationCategoryLocEDao. The
 * read paths either reload only the category rows or also walk down into entries and, through
 * OtherExaminationEntryEDao, into their files. deleteCascade removes the entries first and the
 * category last.
 */
package com.quabetro.izdorov.persistence.dao.otherexaminations;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class OtherExaminationCategoryEDao extends GenericDao {


    public static void mergeCollection(final Collection<OtherExaminationCategoryE> data) throws SQLException{
        if(data!=null){
            final Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();

            runInTransaction(getHelper(), new Callable() {

                @Override
                public Object call() throws Exception {
                    for (OtherExaminationCategoryE item : data) {
                        // Matched on the categoryID column rather than the local primary key, and
                        // a null result sends the item down the insert branch. For a match the
                        // incoming values go onto the stored instance through update(item), so
                        // dao.update writes to the row already held.
                        OtherExaminationCategoryE existingItem = findByField(dao, "categoryID", item.getCategoryId());
                        if (existingItem != null) {
                            existingItem.update(item);
                            dao.update(existingItem);
                        } else {
                            // The incoming object itself is inserted, so its localized categories
                            // are the ones linked below.
                            existingItem = item;
                            dao.create(existingItem);
                        }
                        // link localized categories to the stored category before merging them
                        if(existingItem.getLocalizedCategories()!=null){
                            for (OtherExaminationCategoryLocE childItem : existingItem.getLocalizedCategories()){
                                childItem.setOtherExaminationCategory(existingItem);
                            }
                            OtherExaminationCategoryLocEDao.mergeCollection(existingItem.getLocalizedCategories());
                        }

                    }
                    return null;
                }
            });
        }
    }


    private static  void deleteCascade(OtherExaminationCategoryE item) throws SQLException {
        Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();
        // Entries are removed first, each through OtherExaminationEntryEDao.deleteCascade, which
        // also deletes their files. The category row goes last.
        if(item.getEntries()!=null){
            for(OtherExaminationEntryE child:item.getEntries()){
                OtherExaminationEntryEDao.deleteCascade(child);
            }
        }
        dao.delete(item);
    }


    public static List<OtherExaminationCategoryE> getAllOECategories() throws SQLException {
        Dao<OtherExaminationCategoryE,Long> dao = getOECategoryDao();
        // Reads every category row with no user filter, then reloads each category's entries
        // together with their files. An empty result is returned as it is.
        List<OtherExaminationCategoryE> result = dao.queryForAll();

        if(result!=null && result.size()>0){
            for(OtherExaminationCategoryE item : result){
                item.setEntries(OtherExaminationEntryEDao.refreshWithSubCollections(item.getEntries()));
            }
            return result;
        }else{
            return result;
        }

    }


    public static List<OtherExaminationCategoryE> refreshWithSubCollections(Collection<OtherExaminationCategoryE> data) throws SQLException {
        Dao<OtherExaminationCategoryE,Long> dao = getOECategoryDao();

        List<OtherExaminationCategoryE> result = new ArrayList<OtherExaminationCategoryE>();
        if(data!=null){
            for(OtherExaminationCategoryE item:data){
                // Refreshes the category, then replaces its entries with the list from
                // OtherExaminationEntryEDao.refreshWithSubCollections. That list is new but holds
                // the same entry objects.
                dao.refresh(item);

                item.setEntries(OtherExaminationEntryEDao.refreshWithSubCollections(item.getEntries()));

                result.add(item);

            }
            return result;
        }
        return result;
    }
    public static List<OtherExaminationCategoryE> refreshWithoutSubCollections(Collection<OtherExaminationCategoryE> data) throws SQLException {
        Dao<OtherExaminationCategoryE,Long> dao = getOECategoryDao();

        List<OtherExaminationCategoryE> result = new ArrayList<OtherExaminationCategoryE>();
        if(data!=null){
            for(OtherExaminationCategoryE item:data){
                // Only the category columns are reloaded. The entries collection is left as it
                // was.
                dao.refresh(item);
                result.add(item);

            }
            return result;
        }
        return result;
    }
    public static void refreshWithoutSubCollections(OtherExaminationCategoryE item) throws SQLException {
       getOECategoryDao().refresh(item);
    }

    public static OtherExaminationCategoryE getOECategoryByUID(Long uid) throws SQLException {

        Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();
        // Looks up by the categoryID column, the same key mergeCollection matches on, and not by
        // the local id.
        return findByField(dao, "categoryID", uid);

    }

    public static boolean isEmpty() throws SQLException{
        Dao<OtherExaminationCategoryE, Long> dao = getOECategoryDao();
        // countOf has no filter, so this is true only when the table holds no category at all.
        return !(dao.countOf()>0);
    }


}
