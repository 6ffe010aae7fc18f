/*
 * Downloads the self-measurement program for the model's current language, stores its user
 * parameters and device links, and queues a follow-up job. Unlike the locale-looped jobs, execute
 * makes a single request. A null program skips all storing but still completes the callback. After
 * a run with no exception, the runtime's self-metadata list is reset to null. notifyUI queues an
 * optional caller-chosen callback and always the SELF_MEASUREMENTS callback.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.DeviceLinkConverter;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMUserParameterConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementProgramTO;
import com.quabetro.izdorov.model.entity.other.DeviceLink;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.DeviceLinkDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.sync.job.SyncJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMUserParametersJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncSelfMeasurementMeatadataJob extends SyncJob
{
	/**
	 * Extra UI callback queued by notifyUI; null when the job is built with the no-argument
	 * constructor.
	 */
	private CallbackEnum callbackEnum = null;

	public SyncSelfMeasurementMeatadataJob()
	{
	}

	public SyncSelfMeasurementMeatadataJob(CallbackEnum callbackEnum)
	{
		this.callbackEnum = callbackEnum;
	}
	
	@Override
	public int execute()
	{
		int ret = 0;
		try
		{
			if (callback != null)
				callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));
			MeasurementProgramTO exCategoryParam = ServerServiceManager.getInstance().getMeasurementsService()
					.getMeasurementProgram(HPModel.getInstance().getLanguage());

			if (callback != null)
				callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));
			List<SMUserParameterE> exCategories = null;

			// exCategories stays null when the server returned no program; the matching guard
			// below keeps it from reaching mergeCollection.
			if (exCategoryParam != null)
				exCategories = SMUserParameterConverter.getSMUserParameterList(exCategoryParam.getMeasurementParamList());

			if (callback != null)
				callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_converting));
			if (exCategoryParam != null)
			{
				// Parameters are merged before sorting so sortSelfUserParameters works on the
				// newly stored set.
				SMUserParameterEDao.mergeCollection(exCategories);
				HPController.sortSelfUserParameters(null);

				// Links are built from the whole program transfer object, not from the converted
				// parameter list.
				List<DeviceLink> deviceLinks = DeviceLinkConverter.createLinks(exCategoryParam);
				DeviceLinkDao.mergeCollection(deviceLinks);
				// Queued at LOW priority, and only once parameters and links are stored locally;
				// it is not run inside this job.
				SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.LOW);
			}

			if (callback != null)
				callback.onCompleted();
			// Reached only when nothing above threw, including when the program was null.
			HPRuntimeModel.getInstance().setSelfMetadataLocList(null);
		}
		catch (SocketTimeoutException e)
		{
			// Caught ahead of IOException, its superclass, so timeouts return 1001 rather than
			// 201.
			ret = 1001;
		}
		catch (ServerConnectionException e)
		{
			e.printStackTrace();
			ret = 200;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			ret = 400;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			ret = 202;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			ret = 202;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ret = 201;
		}
		catch (HttpResponceException e)
		{
			e.printStackTrace();
			ret = 202;
		}
		catch (InternetMissingConnectionException e)
		{
			e.printStackTrace();
			ret = 101;
		}
		catch (OfflineModeException e)
		{
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			ret = 100;
		}
		catch (MetaExpiredException e)
		{
			// An expired-metadata failure returns 16 without printing a trace.
			ret = 16;
		}
		return ret;
	}

	@Override
	public void notifyUI()
	{
		// The optional callback is queued first, then SELF_MEASUREMENTS in every case.
		if (callbackEnum != null)
			CallbackManager.getInstance().addCallback(callbackEnum);

		CallbackManager.getInstance().addCallback(CallbackEnum.SELF_MEASUREMENTS);
	}

	@Override
	public int getTotalStepsCount()
	{
		return 5;
	}

	@Override
	public String getJobName()
	{
		return HPApplication.getInstance().getString(R.string.module_5);
	}

}
