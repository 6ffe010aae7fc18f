/*
 * Downloads the full self-measurement category metadata once per locale and merges it into local
 * storage. execute returns 0 from inside the try after all locales succeed. Any exception stops
 * the loop, leaving earlier locales merged, and returns an error code. notifyUI hands control to
 * an optional caller-supplied callback, and the job reports no steps and no name.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import android.util.Log;

import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMCategoryConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamListTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.sync.job.SyncJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncSelfMeasurementParamMetadataJob extends SyncJob
{

	/**
	 * Set only by the one-argument constructor; when it is null, notifyUI does nothing.
	 */
	private SCallback updateUI;

	public SyncSelfMeasurementParamMetadataJob()
	{

	}

	public SyncSelfMeasurementParamMetadataJob(SCallback updateUI)
	{
		this.updateUI = updateUI;
	}

	@Override
	public int execute()
	{
		// error code returned when a failure is not mapped to a specific code
		int ret = 202;
		try
		{
			for (LocaleType locale : locales)
			{
				MeasurementParamListTO model = ServerServiceManager.getInstance().getMeasurementsService().loadAllMetadata(locale.getLanguage());

				List<SMCategoryE> eList = null;
				// A null model skips both conversion and merge for that locale, and the loop moves
				// on to the next one.
				if (model != null)
					eList = SMCategoryConverter.getSMCategoryParameterList(model.getList(), locale);

				if (model != null)
				{
					SMCategoryEDao.mergeCollection(eList);
					// Reset after each locale's merge rather than once at the end.
					HPRuntimeModel.getInstance().setSelfMetadataLocList(null);
				}
			}
			return 0;
		}
		catch (SocketTimeoutException e)
		{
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
			// No assignment here, so the preset 202 is returned; the same holds for JSON and HTTP
			// failures.
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ret = 201;
		}
		catch (HttpResponceException e)
		{
			e.printStackTrace();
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
		return ret;
	}

	@Override
	public void notifyUI()
	{
		if (updateUI != null)
			updateUI.run((Object[]) null);
	}

	@Override
	public int getTotalStepsCount()
	{
		return 0;
	}

	@Override
	public String getJobName()
	{
		return null;
	}

}
