package com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class MedicamentCategoryLocEDao extends GenericDao {
	/**
	 * Добавляет или обновляет данные в базе.<br/>
	 * Не удаляет записи, то есть, если в базе есть запись, а в принимаемой коллекции нет, то запись остается.
	 *
	 * @param data Список данных для добавления или обнавления
	 * @throws SQLException
	 */

	public static void mergeCollection(final Collection<MedicamentCategoryLocE> data) throws SQLException {
		// A null collection is a no-op; an empty one still opens a transaction but writes nothing.
		if (data != null) {
			final Dao<MedicamentCategoryLocE, Long> dao = getMedicamentCategoryLocDao();
			runInTransaction(getHelper(),
					new Callable<Void>()
					{
						public Void call() throws Exception
						{
							for (MedicamentCategoryLocE i : data) {
								// Existing rows are matched by parent uId plus locale, so the same
								// category in two locales is kept as two rows.
								MedicamentCategoryLocE item = findByParentUIdAndLocaleType(dao, "category", false, i.getuId(), i.getLocale());
								if (item != null) {
									item.update(i);
									dao.update(item);
								} else {
									// No match found, so the incoming object itself is inserted
									// and receives the generated id.
									item = i;
									dao.create(item);
								}
							}
							return null;
						}
					});
		}
	}
}
