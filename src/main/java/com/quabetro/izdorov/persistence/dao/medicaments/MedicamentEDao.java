/*
 * Keeps the local medicament table in step with incoming data and with local edits that still need
 * syncing. mergeCollection matches medicaments by medicamentID and merges their localized entries.
 * add, update, markAsInProgress and markAsSync set SyncStatus values on a row, and
 * getAllUnsyncMedicaments reads rows by the syncStatus column. Other methods refresh rows, prune
 * rows not in a given list, stamp shop-check data and list the medicaments visible to the current
 * user.
 */
package com.quabetro.izdorov.persistence.dao.medicaments;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentEDao extends GenericDao {

  public static void mergeCollection(final Collection<MedicamentE> data) throws SQLException {
    if(data != null) {
      final Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
      GenericDao.runInTransaction(GenericDao.getHelper(), new Callable<Void>() {
        @Override public Void call() throws Exception {
          for (MedicamentE item : data) {
            // Incoming medicaments are matched on medicamentID, not on the local row id.
            MedicamentE existingItem = MedicamentEDao.findByField(dao, "medicamentID", item.getMedicamentID());
            if (existingItem != null) {
              existingItem.update(item);
              dao.update(existingItem);
            }
            else {
              existingItem = item;
              dao.create(existingItem);
            }
            // Localized entries get their medicament reference set to the stored row before being
            // merged. When the medicament is new, existingItem is item, and the loop touches the
            // same entries that are merged.
            if(existingItem.getLocalizedMedicaments() != null) {
              for (MedicamentLocE locMedicament : existingItem.getLocalizedMedicaments()) {
                locMedicament.setMedicament(existingItem);
              }
              MedicamentLocEDao.mergeCollection(item.getLocalizedMedicaments());
            }
          }
          return null;
        }
      });
    }
  }

  public static List<MedicamentE> refreshWithSubcollections(Collection<MedicamentE> data) throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    List<MedicamentE> result = new ArrayList<>();
    if(data != null) {
      for (MedicamentE item : data) {
        // Each item is reloaded and then has its localized list replaced, and the same instances
        // are returned in input order; a null collection gives an empty list.
        dao.refresh(item);
        refreshSubCollections(item);
        result.add(item);
      }
    }
    return result;
  }

  private static void refreshSubCollections(MedicamentE item) throws SQLException {
    // The localized list is replaced by whatever MedicamentLocEDao.refresh returns for it.
    item.setLocalizedMedicaments(MedicamentLocEDao.refresh(item.getLocalizedMedicaments()));
  }

  public static List<MedicamentUnitE> getUnitsByMedicament(MedicamentE medicament) throws SQLException {
    return null;
  }

  public static MedicamentE refreshWithSubcollections(MedicamentE data) throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    dao.refresh(data);
    return data;
  }

  public static void refreshWithoutSubcollections(MedicamentE item) throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    dao.refresh(item);
  }

  public static void deleteNotUsedMedicamentList(List<MedicamentE> usedMedicamentList) throws SQLException {
    final Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    // A null list deletes nothing; the query and the deletes run inside one Callable passed to
    // runInTransaction.
    if(usedMedicamentList != null) {
      runInTransaction(MedicamentEDao.getHelper(), new Callable<Void>() {
        @Override public Void call() throws Exception {
          QueryBuilder<MedicamentE, Long> queryBuilder = dao.queryBuilder();
          List<Long> usedItemFields = getFieldMedicamentIdList(usedMedicamentList);
          // Keeps rows whose local id is absent from the used list: with used ids 3 and 5 and
          // stored rows 3, 4, 5 and 6, rows 4 and 6 are deleted.
          queryBuilder.where().notIn("id", usedItemFields);
          PreparedQuery<MedicamentE> preparedQuery = queryBuilder.prepare();
          List<MedicamentE> result = dao.query(preparedQuery);
          for (MedicamentE item : result) {
            MedicamentEDao.deleteCascade(item);
          }
          return null;
        }
      });
    }
  }

  public static void deleteCascade(MedicamentE item) throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    // Deletes only the medicament row itself, by the id it holds.
    dao.delete(item);
  }

  public static void add(MedicamentE item) throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    // New medicaments are marked NOT_SYNC before insertion. The parent row is created before its
    // localized entries, so each entry references a stored medicament.
    item.setSyncStatus(SyncStatus.NOT_SYNC);
    dao.create(item);
    if(item.getLocalizedMedicaments() != null) {
      for(MedicamentLocE medicamentLoc : item.getLocalizedMedicaments()) {
        medicamentLoc.setMedicament(item);
        MedicamentLocEDao.add(medicamentLoc);
      }
    }
  }

  public static void update(MedicamentE item, boolean isSync) throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    // isSync true stores SYNC and false stores NOT_SYNC; the item is written either way.
    if(isSync) {
      item.setSyncStatus(SyncStatus.SYNC);
    }
    else {
      item.setSyncStatus(SyncStatus.NOT_SYNC);
    }
    dao.update(item);
  }

  public static void markAsSync(MedicamentE item, Long medicamentId) throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    item.setSyncStatus(SyncStatus.SYNC);
    // The given id becomes medicamentID, the key that mergeCollection and getMedicamentByUID match
    // on.
    item.setMedicamentID(medicamentId);
    dao.update(item);
  }

  public static void markAsInProgress(MedicamentE item) throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    // Only the status changes here; the row is written at once.
    item.setSyncStatus(SyncStatus.IN_PROGRESS);
    dao.update(item);
  }

  public static MedicamentE getMedicamentByUID(Long id) throws SQLException {
    return MedicamentEDao.findByField(MedicamentEDao.getMedicamentDao(), "medicamentID", id);
  }

  private static List<Long> getFieldMedicamentIdList(List<MedicamentE> items) {
    List<Long> result = new ArrayList<>();
    // Collects local row ids through getId, not medicamentID. items must not be null, which
    // deleteNotUsedMedicamentList ensures.
    for(MedicamentE item : items) {
      result.add(item.getId());
    }
    return result;
  }

  public static List<MedicamentE> getAllUnsyncMedicaments() throws SQLException {
    return MedicamentEDao.getAllUnsyncData(MedicamentEDao.getMedicamentDao(), "syncStatus");
  }

  public static void setShopData(List<Long> ids, Date date, boolean isContains) throws  SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    QueryBuilder<MedicamentE, Long> queryBuilder = dao.queryBuilder();
    Where<MedicamentE, Long> where = queryBuilder.where();
    where.in("shopId", ids);
    PreparedQuery<MedicamentE> preparedQuery = queryBuilder.prepare();
    List<MedicamentE> shopList = dao.query(preparedQuery);
    if(shopList != null) {
      for(MedicamentE item : shopList) {
        item.setDateOfLastShopCheck(date);
        item.setIsContainsInStore(isContains);
        dao.update(item);
      }
    }
  }

  public static List<MedicamentE> getAllItems() throws SQLException {
    Dao<MedicamentE, Long> dao = MedicamentEDao.getMedicamentDao();
    // Expects a stored user for HPModel's current user id, since getUid is called directly on the
    // lookup result.
    Long userUID = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
    QueryBuilder<MedicamentE, Long> queryBuilder = dao.queryBuilder();
    Where<MedicamentE, Long> where = queryBuilder.where();
    // shared medicaments have no owner; private ones belong to the current user
    where.isNull("ownerID").or().eq("ownerID", userUID);
    PreparedQuery<MedicamentE> preparedQuery = queryBuilder.prepare();
    List<MedicamentE> result = dao.query(preparedQuery);
    return result;
  }

  public static Boolean isEmpty() throws SQLException {
    List<MedicamentE> result = MedicamentEDao.getMedicamentDao().queryForAll();
    // Loads every row and reports true when the list is null or empty.
    return result == null || result.size() == 0;
  }

}
