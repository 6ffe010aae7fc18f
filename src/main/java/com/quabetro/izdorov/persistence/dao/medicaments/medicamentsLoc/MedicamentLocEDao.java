/*
 * Reads and writes localized medicament rows through the DAO from getMedicamentLocDao. Incoming
 * data is merged by uId and locale inside runInTransaction, and add marks new rows active. The
 * locale-filtered reads first collapse the requested locale to RU or EN through getLocaleType,
 * then select active rows of that locale. refresh and update work on instances the caller already
 * holds.
 */
package com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class MedicamentLocEDao extends GenericDao {

	/**
	 * Добавляет или обновляет данные в базе.<br/>
	 * Не удаляет записи, то есть, если в базе есть запись, а в принимаемой коллекции нет, то запись остается.
	 *
	 * @param data Список данных для добавления или обнавления
	 * @throws SQLException
	 */

	public static void mergeCollection(final Collection<MedicamentLocE> data) throws SQLException {
		if (data != null) {
			final Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
			runInTransaction(getHelper(),
					new Callable<Void>()
					{
						public Void call() throws Exception
						{
							for (MedicamentLocE i : data) {
								// A stored row is looked up by the incoming uId and locale under
								// the 'medicament' parent field, so one uId in two locales gives
								// two separate rows.
								MedicamentLocE item = findByParentUIdAndLocaleType(dao, "medicament", false, i.getuId(), i.getLocale());
								if (item != null) {
									// The stored instance takes the incoming values and is written
									// back under its own database id.
									item.update(i);
									dao.update(item);
								} else {
									// With no match, the caller's own instance is inserted.
									item = i;
									dao.create(item);
								}
							}
							return null;
						}
					});
		}
	}

	// TODO Сделать более универсально
	private static LocaleType getLocaleType(LocaleType lt){
		// RU stays RU and every other locale becomes EN. For example, EN gives EN and any third
		// value also gives EN. lt must not be null, because equals is called on it.
		LocaleType ltA = LocaleType.getLocaleType("RU");
		if (!lt.equals(ltA)){
			ltA = LocaleType.getLocaleType("EN");
		}
		return ltA;
	}

	// Создать унивесальное
	public static MedicamentLocE getMedicamentByParentAndLocale(MedicamentE medicamentE, LocaleType lt) throws SQLException {
		Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
		LocaleType ltL = getLocaleType(lt);

		QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
		// Only active rows of this medicament in the mapped locale match; queryForFirst gives the
		// first of several, or null when none match.
		qb.where().eq("medicament", medicamentE)
				.and()
				.eq("active", true)
				.and()
                .eq("locale", ltL);
		PreparedQuery<MedicamentLocE> pq = qb.prepare();
		return dao.queryForFirst(pq);
	}

	public static Collection<MedicamentLocE> getAllItems(LocaleType lt) throws SQLException {
		Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
		LocaleType ltL = getLocaleType(lt);

		QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
		// Active rows in the mapped locale that are tied to some medicament; rows without a
		// medicament link are left out.
		qb.where()
                .isNotNull("medicament")
				.and()
				.eq("active", true)
				.and()
				.eq("locale", ltL);
		PreparedQuery<MedicamentLocE> pq = qb.prepare();
		return dao.query(pq);
	}

	public static Collection<MedicamentLocE> getAllItemsByParent(MedicamentE medicamentE) throws SQLException {
		Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();

		QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
		// No locale filter here, so active rows of every locale come back.
		qb.where()
				.eq("medicament", medicamentE)
				.and()
				.eq("active", true);
		PreparedQuery<MedicamentLocE> pq = qb.prepare();
		return dao.query(pq);
	}

	public static void add(final MedicamentLocE item) throws SQLException {
		Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
		// The row is forced active before insert, so the active-filtered reads above find it.
		item.setActive(true);
		dao.create(item);
	}

	public static List<MedicamentLocE> getMedicamentsByName(String name) throws SQLException{
		Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
		QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
		// Exact name match over rows linked to a medicament, with no active or locale filter.
		qb.where().isNotNull("medicament").and().eq("name", name);
		PreparedQuery<MedicamentLocE> pq = qb.prepare();
		return dao.query(pq);
	}

	/**
	 * Проверяет наличие хоть одного препарата в сторе с указанным именем
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public static boolean IsContainsInStoreByName(String name) throws SQLException{
		List<MedicamentLocE> medicaments = getMedicamentsByName(name);
		if (medicaments != null){
			// Stops at the first row whose medicament is present and in store; a null or empty
			// result gives false.
			for (MedicamentLocE m: medicaments){
				if (m.getMedicament() != null && m.getMedicament().getIsContainsInStore()){
					return true;
				}
			}
		}
		return false;
	}

	public static Collection<MedicamentLocE> refresh(Collection<MedicamentLocE> localizedMedicaments) throws SQLException {
		Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
		List<MedicamentLocE> medicaments = new ArrayList<>();
		if (localizedMedicaments != null){
			for (MedicamentLocE localizedMedicament : localizedMedicaments){
				// Each instance is reloaded in place from its stored row, and the same instances
				// are returned in a new list; a null input gives an empty list.
				dao.refresh(localizedMedicament);
				medicaments.add(localizedMedicament);
			}
		}
		return medicaments;
	}

	public static Collection<MedicamentLocE> getItemsByMedicamentList(List<MedicamentE> medicaments, LocaleType locale) throws SQLException {
		Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
		LocaleType ltL = getLocaleType(locale);

		QueryBuilder<MedicamentLocE, Long> qb = dao.queryBuilder();
		// One IN query fetches active rows of the mapped locale for all the given medicaments.
		qb.where()
				.in("medicament", medicaments)
				.and()
				.eq("active", true)
				.and()
				.eq("locale", ltL);
		PreparedQuery<MedicamentLocE> pq = qb.prepare();
		return dao.query(pq);
	}

	public static void update(MedicamentLocE item) throws SQLException {
		Dao<MedicamentLocE, Long> dao = getMedicamentLocDao();
		// Writes the item as it is; unlike add, the active flag is not touched.
		dao.update(item);
	}
}
