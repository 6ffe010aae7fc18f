/*
 * Uploads user measurement parameters in three ordered steps: new categories are created on the
 * server, then new parameter definitions, and finally the user's whole parameter list is sent as
 * one program update. Each server id from the first two steps is written to the category or
 * parameter and to its localized rows. After the program update, locally created user parameters
 * take the id the server returns for their parameter. Every user parameter is then deleted if
 * flagged, or marked synced. The first exception ends the run with a numeric code.
 */
package com.quabetro.izdorov.sync.job.post.selfmeasurement;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMCategoryConverter;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMParameterConverter;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMUserParameterConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamDefTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamListTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;

public class PostCreateOrUpdateUnsyncSMUserParametersJob extends Job {

	@Override
	public int execute() {
		int operationResult = 0;
		try {
			List<SMUserParameterE> allParameterList = SMUserParameterEDao.getAllUnsyncUserParameters();
			// TreeSet relies on the entities' compareTo, so they must be Comparable. Entities that
			// compare equal collapse into one, so a shared category or parameter is created once
			// even when several user parameters reference it.
			Set<SMCategoryE> categoryESet = new TreeSet<>();
			Set<SMParameterE> parameterESet = new TreeSet<>();

			if(allParameterList != null) {
				for (SMUserParameterE item : allParameterList) {
					// Only user parameters with a negative id whose parameter has no server id yet
					// are collected; their category is added only when it also lacks a server id.
					if (item.getUserParameterId() < 0 && item.getParameter() != null && item.getParameter().getParameterID() == null) {
						parameterESet.add(item.getParameter());
						if (item.getParameter().getCategory() != null && item.getParameter().getCategory().getCategoryId() == null) {
							categoryESet.add(item.getParameter().getCategory());
						}
					}
				}
				if (categoryESet.size() > 0) {
					// Localized rows are fetched for the current locale, and each returned row
					// leads to one server create call.
					List<SMCategoryLocE> categoryLocEList = SMCategoryLocEDao
							.getItemsByCategoryList(new ArrayList<SMCategoryE>(categoryESet), HPModel.getInstance().getLocaleType());
					if (categoryLocEList != null) {
						for (SMCategoryLocE item : categoryLocEList) {
							MeasurementCategoryTO to = SMCategoryConverter.getTO(item);
							Long uid = ServerServiceManager.getInstance().getMeasurementsService()
									.createMeasurementCategory(to);

							// Every localized row returned for the same category takes the new
							// uid, and then the category entity itself stores it.
							List<SMCategoryLocE> otherCategoryLocEList = SMCategoryLocEDao.getAllItemsByParent(item.getCategory());
							if (otherCategoryLocEList != null) {
								for (SMCategoryLocE innerItem : otherCategoryLocEList) {
									innerItem.setuId(uid);
									SMCategoryLocEDao.update(innerItem);
								}
							}

							item.getCategory().setCategoryId(uid);
							SMCategoryEDao.update(item.getCategory());
						}
					}
				}

				if (parameterESet.size() > 0) {
					List<SMParameterLocE> parameterLocEList = SMParameterLocEDao
							.getItemsByParameterList(new ArrayList<SMParameterE>(parameterESet), HPModel
									.getInstance().getLocaleType());
					if (parameterLocEList != null) {
						for (SMParameterLocE item : parameterLocEList) {
							// The parameter is reloaded from the database before conversion, after
							// the category step has stored the new category ids.
							SMParameterEDao.refresh(item.getParameter());
							MeasurementParamDefTO to = SMParameterConverter.getTO(item);
							Long uid = ServerServiceManager.getInstance().getMeasurementsService()
									.createMeasurementParamDefinition(to);

							List<SMParameterLocE> otherParameterLocEList = SMParameterLocEDao.getAllItemsByParent(item
									.getParameter());
							if (otherParameterLocEList != null) {
								for (SMParameterLocE innerItem : otherParameterLocEList) {
									innerItem.setuId(uid);
									SMParameterLocEDao.update(innerItem);
								}
							}

							item.getParameter().setParameterID(uid);
							SMParameterEDao.update(item.getParameter());
						}
					}
				}

				// This checks the unsynced list read at the start; when it is empty, no program
				// update is sent.
				if (allParameterList.size() > 0) {
					// The list is replaced by all user parameters of the user, so the program
					// update and the marking below cover already synced ones too.
					allParameterList = SMUserParameterEDao.getAllSMUserParamsByUser();
					MeasurementParamListTO to = SMUserParameterConverter.getTOList(allParameterList);
					// Stays null when the converted list is empty; then no ids are assigned below,
					// but items are still deleted or marked synced.
					Map<String, Double> respValue = null;
					if (to != null && to.getList() != null && to.getList().size() > 0) {
						respValue = ServerServiceManager.getInstance().getMeasurementsService()
								.updateMeasurementProgram(to);
					}

					for (SMUserParameterE item : allParameterList) {
						// The response maps a parameter id, as a string, to a number. E.g. an item
						// with id -4, parameter id 57 and a response of {"57": 812.0} gets user
						// parameter id 812; the cast drops any fraction.
						if (item.getUserParameterId() < 0 && respValue != null && respValue
								.containsKey(item.getParameter().getParameterID().toString())) {
								item.setUserParameterId((long) (respValue.get(item.getParameter().getParameterID()
										.toString()) + 0));
						}

						if (item.getDeleteFlag()) {
							SMUserParameterEDao.deleteCascade(item);
						} else {
							SMUserParameterEDao.markAsSync(item);
						}
					}
				}
			}

		} catch (ServerConnectionException e) {
			// Server connection failure gives 200, SQL errors 400, IO errors 201, and state, JSON
			// and HTTP response errors 202.
			e.printStackTrace();
			operationResult = 200;
		} catch (SocketTimeoutException e) {
			// This catch stays ahead of IOException, its superclass, or the code would not
			// compile.
			operationResult = 1001;
		} catch (SQLException e) {
			e.printStackTrace();
			operationResult = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			operationResult = 202;
		} catch (JSONException e) {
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
