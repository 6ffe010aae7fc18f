/*
 * Keeps the current user's module rows, where the current user is the id held by HPModel, and
 * serves them as lists limited to eight supported module uids from Constants. getModules reads
 * through the user's own module collection, while getAvailModules queries for rows flagged
 * available. createUserModules creates any missing uids from 1 to 25 for a user and then deletes
 * that user's rows outside that range. merge rewrites existing rows by uid and returns the
 * filtered list. Both of these write paths run their steps through runInTransaction.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.other.UserE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ModuleEDao extends GenericDao {

	/**
	 *
	 * @return List of ModuleE of the current user, limited to the supported modules.
	 * @throws SQLException
	 */
	public static List<ModuleE> getModules() throws SQLException {
		List<ModuleE> resultList = new ArrayList<ModuleE>();
		// When no user row matches the current id, the method returns an empty list, never null.
		UserE userE= UserEDao.findByPK(HPModel.getInstance().getUserId());

		if ( userE != null) {
			for(ModuleE item:userE.getModules()) {
				// Only modules whose uid equals one of the eight supported constants are kept, in
				// the order of the user's module collection.
				if(item.getUid().equals(Constants.MODULE_MEDICAMENT_CALENDAR) || item.getUid().equals(Constants.MODULE_MEDICATIONS) || item.getUid().equals(Constants.MODULE_LAB_TESTS) || item.getUid().equals(Constants.MODULE_SELFM_CALENDAR) || item.getUid().equals(Constants.MODULE_SELF_MEASUREMENT) || item.getUid().equals(Constants.MODULE_SETTINGS) || item.getUid().equals(Constants.MODULE_OTHER_TESTS) || item.getUid().equals(Constants.MODULE_HEALTH_CARD)){
					resultList.add(item);
				}
			}
			return resultList;
		}
		return resultList;
	}
	/**
	 *
	 * @return List of ModuleE that available for the current user,
	 * limited to the supported modules.
	 * @throws SQLException
	 */
	public static List<ModuleE> getAvailModules() throws SQLException {
		List<ModuleE> resultList = new ArrayList<ModuleE>();

		Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
		QueryBuilder<ModuleE, Long> qb = dao.queryBuilder();
		// The database filters on user id and the avail flag, and the uid filter below is then
		// applied in memory.
		qb.where()
				.eq("userid", HPModel.getInstance().getUserId()).and()
				.eq("avail", true);

		PreparedQuery<ModuleE> preparedQuery = qb.prepare();
		List<ModuleE> result = dao.query(preparedQuery);
		for(ModuleE item:result) {
			if(item.getUid().equals(Constants.MODULE_MEDICAMENT_CALENDAR) || item.getUid().equals(Constants.MODULE_MEDICATIONS) || item.getUid().equals(Constants.MODULE_LAB_TESTS) || item.getUid().equals(Constants.MODULE_SELFM_CALENDAR) || item.getUid().equals(Constants.MODULE_SELF_MEASUREMENT) || item.getUid().equals(Constants.MODULE_SETTINGS) || item.getUid().equals(Constants.MODULE_OTHER_TESTS) || item.getUid().equals(Constants.MODULE_HEALTH_CARD)){
				resultList.add(item);
			}
		}
		return resultList;
	}

	public static ModuleE update(ModuleE module) throws SQLException {

		Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
		// The row is reloaded by primary key and the argument's values are copied onto it. If no
		// row has that id, nothing is written and null is returned.
		ModuleE _module = findByPK(module.getId());

		if (_module != null) {
			_module.update(module);
			dao.update(_module);
		}
		return _module;
	}

	public static ModuleE findByPK(Long pk) throws SQLException {
		Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
		ModuleE userModule = dao.queryForId(pk);
		return userModule;
	}

	public static ModuleE findByUID(Long uid) throws SQLException {
        Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);
        QueryBuilder<ModuleE, Long> qb = dao.queryBuilder();
        // Uids repeat across users, so the current user id is part of the match. queryForFirst
        // returns null when no row matches.
        qb.where()
                .eq("userid", HPModel.getInstance().getUserId()).and()
                .eq("uid", uid);
        PreparedQuery<ModuleE> preparedQuery = qb.prepare();

        ModuleE module = dao.queryForFirst(preparedQuery);
        return module;
    }

	public static List<ModuleE> merge(final Collection<ModuleE> modules) throws SQLException {
		final Dao<ModuleE, Long> moduleDao = getHelper().getDao(ModuleE.class);

		// Every per-module update and the final reread are passed to runInTransaction as one unit
		// of work.
		List<ModuleE> result = runInTransaction(getHelper(),
				new Callable<List<ModuleE>>() {
					@Override
					public List<ModuleE> call() throws Exception {
						UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());

						for (ModuleE module : modules) {
							// Each incoming module is matched to the stored row with the same uid
							// for the current user. Mandatory and tab index come from the input,
							// and the row is always marked available.
							ModuleE moduleE = findByUID(module.getUid());

							moduleE.setMandatory(module.getMandatory());
							moduleE.setAvailable(true);
							moduleE.setTabIndex(module.getTabIndex());
							moduleE.setUser(user);

							moduleDao.update(moduleE);
						}

						// The method returns the supported modules reread through the user, not
						// the input collection.
						return getModules();
					}
				});

		return result;
	}

	/**
	 * This is a linear scan that returns the first module with an equal uid. It returns null when
	 * the list or uid is null, or when nothing matches.
	 */
	private static ModuleE findModuleInCollectionByUid(List<ModuleE> modules, Long uid) {
		if (modules != null && uid != null) {
			for (ModuleE moduleE : modules) {
				if (uid.equals(moduleE.getUid())) {
					return moduleE;
				}
			}
		}
		return null;
	}

	public static Boolean isUserModulesCreate(UserE user) throws SQLException {
		Dao<ModuleE, Long> moduleDao = getHelper().getDao(ModuleE.class);

		QueryBuilder<ModuleE, Long> qb = moduleDao.queryBuilder();

		// The filter uses the current user id from HPModel. The method returns true as soon as one
		// module row exists for it.
		qb.where()
				.eq("userid", HPModel.getInstance().getUserId());

		PreparedQuery<ModuleE> preparedQuery = qb.prepare();
		ModuleE result = moduleDao.queryForFirst(preparedQuery);
		if (result != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return List returns Ids of all available modules
	 * @throws SQLException
	 */
	public static List<Long> getAllAvailableModulesId() throws SQLException {
		List<Long> availableModulesId = new ArrayList<Long>();

		// The list holds module uids, not primary keys, for the supported modules that are
		// available. It is empty when there are none.
		List<ModuleE> userModuleEs = getAvailModules();
		if (userModuleEs != null) {
			for (ModuleE module : userModuleEs) {
				availableModulesId.add(module.getUid());
			}
			return availableModulesId;
		}
		return availableModulesId;
	}

	public static void createUserModules(final UserE user) throws SQLException {

		final Dao<ModuleE, Long> moduleDao = getHelper().getDao(ModuleE.class);

		runInTransaction(getHelper(),
				new Callable<Object>() {
					@Override
					public Object call() throws Exception {

						List<Long> moduleIdsCollection = new ArrayList<Long>();
						// Every uid from 1 to 25 goes into the keep list whether or not it already
						// existed. Missing uids are created linked to the given user. For example,
						// if uid 3 exists, no row is created for it, but 3 is still kept.
						for (Long i = 1L; i <= 25L; i++) {
							if (findByUID(i) == null){
								ModuleE _module = new ModuleE(i, false, -1, true);
								_module.setUser(user);
								moduleDao.create(_module);
							}
							moduleIdsCollection.add(i);
						}
						// drop modules of the user outside the known uid range
						delete(moduleIdsCollection);
						return null;
					}
				});
	}

	public static void delete(List<Long> moduleIds) throws SQLException {
		Dao<ModuleE, Long> dao = getHelper().getDao(ModuleE.class);

		QueryBuilder<ModuleE, Long> qb = dao.queryBuilder();
		// This deletes every module row of the current user whose uid is absent from moduleIds.
		qb.where()
				.eq("userid", HPModel.getInstance().getUserId()).and()
				.notIn("uid", moduleIds);
		PreparedQuery<ModuleE> preparedQuery = qb.prepare();

		List<ModuleE> modules = dao.query(preparedQuery);
		if (modules != null){
			dao.delete(modules);
		}
	}
}
