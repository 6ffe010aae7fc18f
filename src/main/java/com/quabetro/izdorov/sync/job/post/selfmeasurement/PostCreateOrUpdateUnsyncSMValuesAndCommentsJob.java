/*
 * Collects unsynced measurement values and category comments and converts them into one combined
 * request. The request is sent only when at least one of the two lists is non-empty. After a
 * successful call, each loaded value and comment is passed to markAsSync. Any exception skips the
 * marking, so all of them stay unsynced, and sets a numeric result code instead of 0.
 */
package com.quabetro.izdorov.sync.job.post.selfmeasurement;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMCommentConverter;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMValueConverter;
import com.quabetro.izdorov.model.dto.CategoryCommentTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValueTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValuesTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

/**
 * Sends all unsynced values and comments together in one request, then marks each one synced
 * that was not changed meanwhile.
 */
public class PostCreateOrUpdateUnsyncSMValuesAndCommentsJob extends Job {

	@Override
	public int execute() {
		int operationResult = 0;
		try {
			List<SMValueE> valueEList = SMValueEDao.getAllUnsyncSMValues();
			List<SMCommentE> commentEList = SMCommentEDao.getAllUnsyncSMComments();

			List<MeasurementParamValueTO> valueTOList = SMValueConverter.getTOList(valueEList);
			List<CategoryCommentTO> commentTOList = SMCommentConverter.getTOList(commentEList);
			// Comments go first in the constructor and values second; the condition below reads
			// them back through the TO's getters.
			MeasurementParamValuesTO paramValuesTO = new MeasurementParamValuesTO(commentTOList, valueTOList);

			// When both lists are null or empty, no request is made and the result stays 0.
			if ((paramValuesTO.getCategoryCommentList() != null && paramValuesTO.getCategoryCommentList().size() > 0)
					|| (paramValuesTO.getMeasurementParamList() != null && paramValuesTO.getMeasurementParamList()
					.size() > 0)) {
				ServerServiceManager.getInstance().getMeasurementsService().addOrUpdateParamValues(paramValuesTO);

				// Items changed while the request was in flight stay unsynced (see markAsSync).
				for (SMValueE item : valueEList) {
					SMValueEDao.markAsSync(item);
				}
				// Comments are marked after values; an SQLException in the value loop ends the run
				// before any comment is marked, and the result is 400.
				for (SMCommentE item : commentEList) {
					SMCommentEDao.markAsSync(item);
				}
			}

		} catch (ServerConnectionException e) {
			e.printStackTrace();
			operationResult = 200;
		} catch (SocketTimeoutException e) {
			// A timeout gives 1001 without printing a trace; this catch must stay ahead of
			// IOException, its superclass, or the code would not compile.
			operationResult = 1001;
		} catch (SQLException e) {
			e.printStackTrace();
			operationResult = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			operationResult = 202;
		} catch (IOException e) {
			e.printStackTrace();
			operationResult = 201;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			operationResult = 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			operationResult = 101;
		} catch (OfflineModeException e) {
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			operationResult = 100;
		}
		return operationResult;
	}

	@Override
	public void notifyUI() {
	}
}
