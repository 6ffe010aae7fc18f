/*
 * Pushes locally updated meal tasks to the server one at a time, keeps the id the server returns
 * for each, and then queues the follow-up meal-task job with high priority. The method returns 0
 * on success, or a numeric code chosen by the exception that ended the run. An exception skips the
 * remaining items and the queueing step.
 */
package com.quabetro.izdorov.sync.job.post.nutritions;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.nutritions.MealTaskConverter;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemForPostTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.sql.SQLException;
import java.util.List;

public class PostUpdateUnsyncMealTaskJob extends Job {
	@Override
	public int execute() {
		int error = 0;
		try {
			// Only rows with status NOT_SYNC_UPDATED are read; a null or empty result goes
			// straight to queueing the next job.
			List<MealTaskE> items = MealTaskEDao.getItemsByStatus(SyncStatusEx.NOT_SYNC_UPDATED);
			if (items != null && items.size() > 0) {
				for (MealTaskE item : items) {
					ClientNutritionItemForPostTO toItem = MealTaskConverter.getTO(item, false);
					List<Long> response = ServerServiceManager.getInstance().getNutritionsService()
							.createOrUpdateClientHealthProgramItems(toItem);
					// Only the first id of the returned list is kept; a null or empty response
					// leaves the local row unsaved.
					if (response != null && response.size() > 0) {
						item.setTaskId(response.get(0));
						MealTaskEDao.update(item, false);
					}
				}
			}

			// This is reached only when every item went through without an exception, so a failure
			// in the loop also keeps the follow-up job from being queued.
			SyncManager.getInstance().addJob(new PostChangeUnsyncMealTaskJob(), Priority.HIGH);
		} catch (ServerConnectionException e) {
			// Server connection, illegal state and HTTP response failures share 202, SQL errors
			// give 400, a missing connection 101, offline mode 100 and expired meta 22.
			e.printStackTrace();
			error = 202;
		} catch (SQLException e) {
			e.printStackTrace();
			error = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			error = 202;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			error = 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			error = 101;
		} catch (OfflineModeException e) {
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			error = 100;
		} catch (MetaExpiredException e) {
			e.printStackTrace();
			error = 22;
		}
		return error;
	}

	@Override
	public void notifyUI() {

	}
}
