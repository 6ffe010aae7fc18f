/*
 * Writes, deletes and reads localized lab-analysis rows tied to a parent analysis through the
 * analysis column. mergeCollection runs its loop in a Callable handed to
 * GenericDao.runInTransaction, looking up each item by uId and locale and then updating the stored
 * row or inserting the item. Readers fetch a single row for one parent and locale, every row for a
 * locale, or the active rows for a list of parents in one locale.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisLocEDao extends GenericDao {

  public static void mergeCollection(final Collection<LabAnalysisLocE> data) throws SQLException {
    if(data != null) {
      final Dao<LabAnalysisLocE, Long> dao = LabAnalysisLocEDao.getLALocDao();
      GenericDao.runInTransaction(GenericDao.getHelper(), new Callable<Void>() {
        @Override public Void call() throws Exception {
          // For each item, a stored row found for its uId and locale is overwritten from item and
          // saved; otherwise item is created as it is.
          for (LabAnalysisLocE item : data) {
            LabAnalysisLocE existingItem = LabAnalysisLocEDao.findByParentUIdAndLocaleType(dao,
              "analysis", false, item.getuId(), item.getLocale());
            if (existingItem != null) {
              existingItem.update(item);
              dao.update(existingItem);
            }
            else {
              existingItem = item;
              dao.create(existingItem);
            }
          }
          return null;
        }
      });
    }
  }

  public static void delete(LabAnalysisLocE item) throws SQLException {
    Dao<LabAnalysisLocE, Long> dao = LabAnalysisLocEDao.getLALocDao();
    // ORMLite deletes by the id held in item, so item must carry the id of a stored row.
    dao.delete(item);
  }


  public static LabAnalysisLocE getAnalysisByParentAndLocale(LabAnalysisE parent, LocaleType locale) throws SQLException {
    Dao<LabAnalysisLocE, Long> dao = LabAnalysisLocEDao.getLALocDao();
    QueryBuilder<LabAnalysisLocE, Long> queryBuilder = dao.queryBuilder();
    Where<LabAnalysisLocE, Long> where = queryBuilder.where();
    where.eq("analysis", parent).and().eq("locale", locale);
    PreparedQuery<LabAnalysisLocE> preparedQuery = queryBuilder.prepare();
    return dao.queryForFirst(preparedQuery);
  }

  public static Collection<LabAnalysisLocE> getAllItems(LocaleType locale) throws SQLException {
    return LabAnalysisLocEDao.getAllItems(LabAnalysisLocEDao.getLALocDao(),
            "analysis", locale);
  }

  public static Collection<LabAnalysisLocE> getItemsByAnalysisList(List<LabAnalysisE> analysisList, LocaleType locale) throws SQLException {
    Dao<LabAnalysisLocE, Long> dao = LabAnalysisLocEDao.getLALocDao();
    QueryBuilder<LabAnalysisLocE, Long> queryBuilder = dao.queryBuilder();
    Where<LabAnalysisLocE, Long> where = queryBuilder.where();
    where.in("analysis", analysisList).and().
            eq("active", true).and().eq("locale", locale);
    PreparedQuery<LabAnalysisLocE> preparedQuery = queryBuilder.prepare();
    return dao.query(preparedQuery);
  }

}
