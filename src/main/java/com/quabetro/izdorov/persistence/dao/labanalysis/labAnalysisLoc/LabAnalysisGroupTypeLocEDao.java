/*
 * Writes and reads localized lab-analysis group-type rows through an ORMLite Dao obtained from
 * GenericDao. mergeCollection handles a batch inside a Callable passed to
 * GenericDao.runInTransaction, looking up each item's stored row through
 * findByParentUIdAndLocaleType with the groupType column, the item's uId and its locale. The two
 * readers return rows for one locale. The second reader also narrows the result to the given group
 * types and to active rows.
 */
package com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class LabAnalysisGroupTypeLocEDao extends GenericDao {

  public static void mergeCollection(final Collection<LabAnalysisGroupTypeLocE> data) throws SQLException {
    // A null batch does nothing; an empty one still goes through runInTransaction, but the loop
    // writes nothing.
    if(data != null) {
      final Dao<LabAnalysisGroupTypeLocE, Long> dao = LabAnalysisGroupTypeLocEDao.getLAGoupTypeLocDao();
      GenericDao.runInTransaction(GenericDao.getHelper(), new Callable<Void>() {
        @Override public Void call() throws Exception {
          // update rows matched by parent uid and locale, insert the rest
          for (LabAnalysisGroupTypeLocE item : data) {
            LabAnalysisGroupTypeLocE existingItem = LabAnalysisGroupTypeLocEDao.findByParentUIdAndLocaleType(dao,
              "groupType", false, item.getuId(), item.getLocale());
            if (existingItem != null) {
              // The stored row, not item, is passed to dao.update, so the write goes to the row
              // that was found while taking the incoming values through its update method.
              existingItem.update(item);
              dao.update(existingItem);
            }
            else {
              existingItem = item;
              // With no match, item itself is inserted as given.
              dao.create(existingItem);
            }
          }
          return null;
        }
      });
    }
  }

  public static Collection<LabAnalysisGroupTypeLocE> getAllItems(LocaleType locale) throws SQLException {
    return LabAnalysisGroupTypeLocEDao.getAllItems(LabAnalysisGroupTypeLocEDao.getLAGoupTypeLocDao(),
            "groupType", locale);
  }

  public static Collection<LabAnalysisGroupTypeLocE> getItemsByGroupTypeList(List<LabAnalysisGroupTypeE> groupTypeList, LocaleType locale) throws SQLException {
    Dao<LabAnalysisGroupTypeLocE, Long> dao = LabAnalysisGroupTypeLocEDao.getLAGoupTypeLocDao();
    QueryBuilder<LabAnalysisGroupTypeLocE, Long> queryBuilder = dao.queryBuilder();
    Where<LabAnalysisGroupTypeLocE, Long> where = queryBuilder.where();
    where.in("groupType", groupTypeList).and().
            eq("active", true).and().eq("locale", locale);
    PreparedQuery<LabAnalysisGroupTypeLocE> preparedQuery = queryBuilder.prepare();
    return dao.query(preparedQuery);
  }

}
