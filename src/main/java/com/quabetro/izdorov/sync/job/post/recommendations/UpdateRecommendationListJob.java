/*
 * Sends all unsynced recommendations to the server in one batch request and marks each of them
 * synced once that request returns without an exception. The result is 0 on success, including
 * when there is nothing to send, or a code picked by the exception.
 */
package com.quabetro.izdorov.sync.job.post.recommendations;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.recommendations.RecommendactionConverter;
import com.quabetro.izdorov.model.dto.recommendation.RecommendationClientTOList;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.persistence.dao.recommendations.RecommendationListItemEDao;
import com.quabetro.izdorov.persistence.dao.recommendations.RecommendationsEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class UpdateRecommendationListJob extends Job {
	@Override
	public int execute() {
		// There is no initial value; every path through the try or a catch assigns it before the
		// return, which the compiler checks.
		int error;
		try {
			List<RecommendationsE> items = RecommendationsEDao.getAllUnsyncRecommendations();
			// Returning here still runs the finally block, so the finish message is logged on
			// every path.
			if (items == null || items.size() < 1) {
				return 0;
			}

			for (RecommendationsE item : items) {
				// The list items are reloaded from the database before conversion, so the batch
				// carries their stored contents.
				item.setListItems(RecommendationListItemEDao.refresh(item.getListItems()));
			}

			RecommendationClientTOList toItems = RecommendactionConverter.getTOList(items);
			ServerServiceManager.getInstance().getRecommendationsService().updateClientRecommendations(toItems);

			for (RecommendationsE item : items) {
				// This runs only after the request succeeds; if one markAsSync throws
				// SQLException, the items after it stay unsynced and the result is 400.
				RecommendationsEDao.markAsSync(item);
			}

			error = 0;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			error = 202;
		} catch (SQLException e) {
			e.printStackTrace();
			error = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			error = 202;
		} catch (IOException e) {
			e.printStackTrace();
			error = 200;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			error = 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			error = 101;
		} catch (OfflineModeException e) {
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			error = 100;
		} finally {
			Log.i(getClass().getSimpleName(), "finisned");
		}
		return error;
	}

	@Override
	public void notifyUI() {

	}
}
