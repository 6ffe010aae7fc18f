/*
 * Stores and reloads medicament categories together with their localized names and medicaments.
 * mergeCollection matches categories by categoryID inside a GenericDao.runInTransaction callable.
 * For each stored category it links the children back to it, then hands them to
 * MedicamentCategoryLocEDao and MedicamentEDao merges. The refresh methods reload a category from
 * the database and then rebuild its medicament list through MedicamentEDao. Lookups match on the
 * categoryID column rather than the row id.
 */
package com.quabetro.izdorov.persistence.dao.medicaments;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentCategoryLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentCategoryEDao extends GenericDao {

  public static void mergeCollection(final Collection<MedicamentCategoryE> data) throws SQLException {
    if(data != null) {
      final Dao<MedicamentCategoryE, Long> dao = MedicamentCategoryEDao.getMedicamentCategoryDao();
      GenericDao.runInTransaction(GenericDao.getHelper(), new Callable<Void>() {
        @Override public Void call() throws Exception {
          for (MedicamentCategoryE item : data) {
            // categoryID is the match key; a category with a categoryID not yet stored is inserted
            // as it is.
            MedicamentCategoryE existingItem = MedicamentCategoryEDao.findByField(dao, "categoryID", item.getCategoryID());
            if (existingItem != null) {
              existingItem.update(item);
              dao.update(existingItem);
            }
            else {
              existingItem = item;
              dao.create(existingItem);
            }
            // Children are linked to existingItem after it has been created or updated, so their
            // category reference points at a stored row. For a new category, existingItem is item,
            // so these are the same entries passed to the merge below.
            if(existingItem.getLocalizedCategories() != null) {
              for(MedicamentCategoryLocE locCategory : existingItem.getLocalizedCategories()) {
                locCategory.setCategory(existingItem);
              }
              MedicamentCategoryLocEDao.mergeCollection(item.getLocalizedCategories());
            }
            if(existingItem.getMedicaments() != null) {
              for (MedicamentE medicament : existingItem.getMedicaments()) {
                medicament.setCategory(existingItem);
              }
              // MedicamentEDao.mergeCollection makes its own runInTransaction call, nested inside
              // this one, and matches medicaments by medicamentID.
              MedicamentEDao.mergeCollection(item.getMedicaments());
            }
          }
          return null;
        }
      });
    }
  }

  public static MedicamentCategoryE getCategoryByUid(Long uid) throws SQLException {
    // Looks up by categoryID, not by the local row id.
    return MedicamentCategoryEDao.findByField(MedicamentCategoryEDao.getMedicamentCategoryDao(),
      "categoryID", uid);
  }

  private static void deleteCascade(MedicamentCategoryE item) throws SQLException {
  }

  public static List<MedicamentCategoryE> getAllItems() throws SQLException {
    Dao<MedicamentCategoryE, Long> dao = MedicamentCategoryEDao.getMedicamentCategoryDao();
    List<MedicamentCategoryE> list = null;
    return list;
  }


  public static MedicamentCategoryE getPrivateCategory() throws SQLException {
    Dao<MedicamentCategoryE, Long> dao = MedicamentCategoryEDao.getMedicamentCategoryDao();
    QueryBuilder<MedicamentCategoryE, Long> queryBuilder = dao.queryBuilder();
    Where<MedicamentCategoryE, Long> where = queryBuilder.where();
    // the private category is stored under the reserved id -2
    where.eq("categoryID", -2L);
    PreparedQuery<MedicamentCategoryE> preparedQuery = queryBuilder.prepare();
    // queryForFirst returns null when no category carries that id.
    return dao.queryForFirst(preparedQuery);
  }

  public static List<MedicamentCategoryE> getAllItemsByParent(Long parentCategoryID) throws SQLException {
    return null;
  }

  public static MedicamentCategoryE refreshWithSubcollections(MedicamentCategoryE category) throws SQLException {
    Dao<MedicamentCategoryE, Long> dao = MedicamentCategoryEDao.getMedicamentCategoryDao();
    // dao.refresh reloads the category's columns by its id; the medicament list is then swapped
    // for the refreshed copy from MedicamentEDao.
    dao.refresh(category);
    refreshSubCollections(category);
    return category;
  }

  public static List<MedicamentCategoryE> refreshWithSubcollections(Collection<MedicamentCategoryE> data) throws SQLException {
    Dao<MedicamentCategoryE, Long> dao = MedicamentCategoryEDao.getMedicamentCategoryDao();
    List<MedicamentCategoryE> result = new ArrayList<>();
    // A null collection yields an empty list, never null; otherwise the same instances come back
    // in input order.
    if(data != null) {
      for (MedicamentCategoryE item : data) {
        dao.refresh(item);
        refreshSubCollections(item);
        result.add(item);
      }
    }
    return result;
  }

  public static void refreshWithoutSubCollections(MedicamentCategoryE item) throws SQLException {
    Dao<MedicamentCategoryE, Long> dao = MedicamentCategoryEDao.getMedicamentCategoryDao();
    dao.refresh(item);
  }

  private static void refreshSubCollections(MedicamentCategoryE item) throws SQLException {
    // MedicamentEDao.refreshWithSubcollections returns a new list, empty when getMedicaments is
    // null, so after this call the category's medicament list is never null.
    item.setMedicaments(MedicamentEDao.refreshWithSubcollections(item.getMedicaments()));
  }

  private static List<Long> getFieldCategoryIdList(List<MedicamentCategoryE> items) {
    List<Long> result = new ArrayList<>();
    if(items != null) {
      for (MedicamentCategoryE item : items) {
        result.add(item.getId());
      }
    }
    return result;
  }

  public static boolean isEmpty() throws SQLException {
    // countOf counts rows in the table, so true means no category is stored at all.
    return MedicamentCategoryEDao.getMedicamentCategoryDao().countOf() == 0;
  }

}
