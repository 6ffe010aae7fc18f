/*
 * Pushes every meal task with status NOT_SYNC_UPDATED to the server as a single batch change
 * request, then marks each of them as synced locally. It returns 0 on a clean run, 400 for SQL
 * errors, 101 without a connection, 100 in offline mode, and 202 for server connection, illegal
 * state and HTTP errors. notifyUI does nothing.
 */
package com.quabetro.izdorov.sync.job.post.nutritions;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.nutritions.MealTaskConverter;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.sql.SQLException;
import java.util.List;

public class PostChangeUnsyncMealTaskJob extends Job {

	@Override
	public int execute() {
		int resultCode = 202;
		try {
			List<MealTaskE> mealtaskList = MealTaskEDao
					.getItemsByStatus(SyncStatusEx.NOT_SYNC_UPDATED);
			// The request is sent only when there is at least one task; an empty list skips
			// straight to marking, which then does nothing.
			if (mealtaskList != null && mealtaskList.size() > 0) {
				ClientNutritionItemTO clientNutritionItemTO = MealTaskConverter
						.getTOChangeList(mealtaskList);
				ServerServiceManager
						.getInstance()
						.getNutritionsService()
						.changeHealthProgramItems(clientNutritionItemTO);
			}
			// The marking runs only after the batch call has returned. If that call throws,
			// control jumps to a catch and none of the tasks are marked, so they are sent again on
			// a later run.
			for (MealTaskE mealTask : mealtaskList) {
				MealTaskEDao.markAsSync(mealTask);
			}
			resultCode = 0;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
			resultCode = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (HttpResponceException e) {
			e.printStackTrace();
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			resultCode = 101;
		} catch (OfflineModeException e) {
			Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
			resultCode = 100;
		}
		return resultCode;
	}

	@Override
	public void notifyUI() {

	}
}
