/*
 * Stores and reads localized unit rows. mergeCollection inserts or updates them by uId and locale
 * in one runInTransaction call, and links only newly created rows to the given unit. Reads first
 * collapse the requested locale to RU or EN.
 */
package com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentUnitLocEDao extends GenericDao {
	/**
	 * Добавляет или обновляет данные в базе.<br/>
	 * Не удаляет записи, то есть, если в базе есть запись, а в принимаемой коллекции нет, то запись остается.
	 *
	 * @param data Список данных для добавления или обнавления
	 * @throws SQLException
	 */

	public static void mergeCollection(final Collection<MedicamentUnitLocE> data, final MedicamentUnitE unit) throws SQLException {
		if (data != null) {
			final Dao<MedicamentUnitLocE, Long> dao = getMedicamentUnitLocDao();
			runInTransaction(getHelper(),
					new Callable<Void>()
					{
						public Void call() throws Exception
						{
							for (MedicamentUnitLocE i : data) {
								// A match is by uId and locale under the 'medicamentUnit' parent
								// field.
								MedicamentUnitLocE item = findByParentUIdAndLocaleType(dao, "medicamentUnit", false, i.getuId(), i.getLocale());
								if (item != null) {
									item.update(i);
									dao.update(item);
								} else {
									item = i;
									// Only newly created rows are given the unit here; matched
									// rows get just what item.update copies.
									item.setUnit(unit);
									dao.create(item);
								}
							}
							return null;
						}
					});
		}
	}

	private static LocaleType getLocaleType(LocaleType localeType){
		LocaleType localeTypeA = LocaleType.getLocaleType("RU");
		// RU stays RU and every other locale becomes EN; a null argument fails on equals.
		if (!localeType.equals(localeTypeA)){
			localeTypeA = LocaleType.getLocaleType("EN");
		}
		return localeTypeA;
	}

	public static List<MedicamentUnitLocE> getAllData(LocaleType localeType) throws SQLException {
		Dao<MedicamentUnitLocE, Long> dao = getMedicamentUnitLocDao();
		LocaleType lt = getLocaleType(localeType);

		QueryBuilder<MedicamentUnitLocE, Long> qb = dao.queryBuilder();
		// Active rows of the mapped locale that are linked to any unit.
		qb.where()
                .isNotNull("medicamentUnit")
				.and()
				.eq("active", true)
				.and()
				.eq("locale", lt);
		PreparedQuery<MedicamentUnitLocE> pq = qb.prepare();
		return dao.query(pq);
	}

	public static MedicamentUnitLocE getMedicamentUnitLocByUnitAndLocale(MedicamentUnitE unit, LocaleType localeType) throws SQLException {
		Dao<MedicamentUnitLocE, Long> dao = getMedicamentUnitLocDao();
		LocaleType lt = getLocaleType(localeType);

		QueryBuilder<MedicamentUnitLocE, Long> qb = dao.queryBuilder();
		// There is no active filter here, so an inactive row can be returned; the first match
		// comes back, or null.
		qb.where().isNotNull("medicamentUnit")
                .and().eq("medicamentUnit", unit).and()
				.eq("locale", lt);
		PreparedQuery<MedicamentUnitLocE> pq = qb.prepare();
		return dao.queryForFirst(pq);
	}
}
