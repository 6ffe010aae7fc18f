/*
 * Stores program schedule rows and tracks each row's SyncStatus. mergeList upserts incoming
 * schedules by schedule id inside one transaction. The add, update and mark methods set a
 * SyncStatus before saving, and getSchedulesByTypeAndSyncStatus selects rows by that status and
 * task type.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ProgramScheduleEDao extends GenericDao {

	public static List<ProgramScheduleE> mergeList(final Collection<ProgramScheduleE> data) throws SQLException{
		final List<ProgramScheduleE> result = new ArrayList<ProgramScheduleE>();
		// A null input skips all work and returns an empty list.
		if(data != null){
			final Dao<ProgramScheduleE, Long> dao = getScheduleDao();
			runInTransaction(getHelper(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for(ProgramScheduleE item:data){
						// A stored row with the same scheduleID for the user is updated in place.
						// Otherwise the incoming object itself is inserted. Either way, the stored
						// instance is added to the result in input order.
						ProgramScheduleE programScheduleE = getScheduleByScheduleId(item.getScheduleID());
						if(programScheduleE != null){
							programScheduleE.update(item);
							dao.update(programScheduleE);
						} else {
							programScheduleE = item;
							dao.create(programScheduleE);
						}
						result.add(programScheduleE);
					}
					return null;
				}
			});
		}
		return result;
	}

	public static void add(ProgramScheduleE item) throws SQLException {

		Dao<ProgramScheduleE, Long> dao = getScheduleDao();
		// New local rows are marked NOT_SYNC before insert.
		item.setSyncStatus(SyncStatus.NOT_SYNC);
		dao.create(item);
	}

	public static void update(ProgramScheduleE item, boolean isSync) throws SQLException {

		Dao<ProgramScheduleE, Long> dao = getScheduleDao();
		// Here isSync true gives SYNC and false gives NOT_SYNC.
		if (isSync) {
			item.setSyncStatus(SyncStatus.SYNC);
		} else {
			item.setSyncStatus(SyncStatus.NOT_SYNC);
		}
		dao.update(item);
	}

	public static void markAsSync(ProgramScheduleE item, Long scheduleId) throws SQLException {

		Dao<ProgramScheduleE, Long> dao = getScheduleDao();
		item.setSyncStatus(SyncStatus.SYNC);
		// The given schedule id is recorded together with SYNC status. getScheduleByScheduleId
		// later matches on this field.
		item.setScheduleID(scheduleId);
		dao.update(item);
	}

	public static void markAsInProgress(ProgramScheduleE item) throws SQLException {

		Dao<ProgramScheduleE, Long> dao = getScheduleDao();
		// The row is marked IN_PROGRESS and saved immediately.
		item.setSyncStatus(SyncStatus.IN_PROGRESS);
		dao.update(item);
	}

	private static List<Long> getUsedScheduleInternalIds(List<UserActionE> userActoinList){

		List<Long> result = new ArrayList<Long>();
		// Maps each action to its id, keeping list order and duplicates.
		for(UserActionE item : userActoinList){
			result.add(item.getId());
		}

		return result;
	}

	public static ProgramScheduleE getScheduleByScheduleId(Long id) throws SQLException {

		Dao<ProgramScheduleE, Long> dao = getScheduleDao();
		// The lookup matches the "scheduleID" field, with the "user" field as the owner column
		// passed to findByUIDAndUser.
		ProgramScheduleE result = findByUIDAndUser(dao, "scheduleID", id, "user");

		return result;
	}

	public static void refreshWithoutSubcollections(ProgramScheduleE item) throws SQLException {

		Dao<ProgramScheduleE, Long> dao = getScheduleDao();
		// refresh reloads the row's stored column values into the same object.
		dao.refresh(item);
	}

	public static List<ProgramScheduleE> getSchedulesByTypeAndSyncStatus(TaskType type,  SyncStatus syncStatus) throws SQLException {
		Dao<ProgramScheduleE, Long> dao = getScheduleDao();

		QueryBuilder<ProgramScheduleE, Long> qb = dao.queryBuilder();
		// Both conditions must hold, and no user filter is applied here.
		qb.where()
				.eq("tasksType", type).and()
				.eq("syncStatus", syncStatus);
		PreparedQuery<ProgramScheduleE> preparedQuery = qb.prepare();
		return dao.query(preparedQuery);
	}
}
