/*
 * Writes and reads medicament units. mergeCollection matches units by unitID inside a
 * GenericDao.runInTransaction callable and then merges each unit's localized entries through
 * MedicamentUnitLocEDao, passing the stored unit along with them. The remaining methods refresh,
 * add, delete and look up units.
 */
package com.quabetro.izdorov.persistence.dao.medicaments;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentUnitEDao extends GenericDao {

  public static void mergeCollection(final Collection<MedicamentUnitE> data) throws SQLException {
    if(data != null) {
      final Dao<MedicamentUnitE, Long> dao = MedicamentUnitEDao.getMedicamentUnitDao();
      GenericDao.runInTransaction(GenericDao.getHelper(), new Callable<Void>() {
        @Override public Void call() throws Exception {
          for (MedicamentUnitE item : data) {
            // unitID is the match key; an unmatched unit is inserted as given.
            MedicamentUnitE existingItem = MedicamentUnitEDao.findByField(dao, "unitID", item.getUnitID());
            if (existingItem != null) {
              existingItem.update(item);
              dao.update(existingItem);
            }
            else {
              existingItem = item;
              dao.create(existingItem);
            }
            // Called for every unit after the unit has been created or updated, with the stored
            // row passed alongside instead of setting a reference on each entry here.
            MedicamentUnitLocEDao.mergeCollection(item.getLocalizedUnits(), existingItem);
          }
          return null;
        }
      });
    }
  }

  public static List<MedicamentUnitE> refresh(List<MedicamentUnitE> unitList) throws SQLException {
    Dao<MedicamentUnitE, Long> dao = MedicamentUnitEDao.getMedicamentUnitDao();
    List<MedicamentUnitE> result = new ArrayList<>();
    // Each unit is reloaded in place and the same instances are returned in order; a null list
    // gives an empty list.
    if(unitList != null) {
      for (MedicamentUnitE item : unitList) {
        dao.refresh(item);
        result.add(item);
      }
    }
    return result;
  }

  public static MedicamentUnitE refresh(MedicamentUnitE item) throws SQLException {
    Dao<MedicamentUnitE, Long> dao = MedicamentUnitEDao.getMedicamentUnitDao();
    // Reloads the unit's columns by its id and returns the same instance.
    dao.refresh(item);
    return item;
  }

   public static void delete(MedicamentUnitE item) throws SQLException {
    Dao<MedicamentUnitE, Long> dao = MedicamentUnitEDao.getMedicamentUnitDao();
    dao.delete(item);
  }

  public static void add(MedicamentUnitE item) throws SQLException {
    Dao<MedicamentUnitE, Long> dao = MedicamentUnitEDao.getMedicamentUnitDao();
    dao.create(item);
  }

  public static MedicamentUnitE getUnitByUID(Long id) throws SQLException {
    // Matches on unitID rather than on the local row id.
    return MedicamentUnitEDao.findByField(MedicamentUnitEDao.getMedicamentUnitDao(), "unitID", id);
  }

  private static List<Long> getFieldUnitIdList(List<MedicamentUnitE> items) {
    List<Long> result = new ArrayList<>();
    // Takes local row ids through getId; items must not be null.
    for(MedicamentUnitE item : items) {
      result.add(item.getId());
    }
    return result;
  }

  public static List<MedicamentUnitE> getAllData() throws SQLException {
    Dao<MedicamentUnitE, Long> dao = MedicamentUnitEDao.getMedicamentUnitDao();
    // Returns every unit row with no filter.
    return dao.queryForAll();
  }

}
