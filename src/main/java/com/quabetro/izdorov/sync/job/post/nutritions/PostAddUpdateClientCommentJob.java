/*
 * Sends the client comment of every meal with status NOT_SYNC_UPDATED to the server, using one
 * request per meal keyed by the meal id. Each meal is saved right after its own request succeeds.
 * It returns 0 on a clean run, 400 for SQL errors, 101 for a missing connection, 100 in offline
 * mode, and 202 for the other catches.
 */
package com.quabetro.izdorov.sync.job.post.nutritions;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.nutritions.MealEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.sql.SQLException;
import java.util.List;

public class PostAddUpdateClientCommentJob extends Job {

	@Override
	public int execute() {
		int resultCode = 202;
		try {
			List<MealE> mealList = MealEDao
					.getAllUnsyncItems(SyncStatusEx.NOT_SYNC_UPDATED);
			// Because each meal is saved inside the loop, a failure part-way through keeps the
			// meals already sent, and the loop stops at the failing one.
			for (MealE meal : mealList) {
				ServerServiceManager
						.getInstance()
						.getNutritionsService()
						.addUpdateClientComment(meal.getMealId(),
								meal.getClientComment());
				MealEDao.update(meal, true);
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
			// Unlike the message jobs, offline mode here prints a stack trace, but it still
			// returns 100.
			e.printStackTrace();
			resultCode = 100;
		}
		return resultCode;
	}

	@Override
	public void notifyUI() {

	}
}
