/*
 * Downloads "other examinations" category metadata for each locale the job holds and merges it
 * into the local database, then records the server's unix time so the next run asks only for later
 * changes. execute reads the stored time once and calls the server once per locale with that same
 * time. It converts each response into category entities and merges them, reporting steps 0 to 2
 * through the inherited callback for every locale. Failures become numeric return codes, with 0
 * meaning success; notifyUI does nothing.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.otherexaminations.OtherExaminationCategoryConverter;
import com.quabetro.izdorov.model.dto.othertest.OtherTestResponseMetaDataTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.sync.job.SyncJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncOtherExaminationsMetadataJob extends SyncJob
{

	@Override
	public int execute()
	{
		int ret = 0;
		try
		{
			if (callback != null)
				callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));
			// Read once before the loop, so every locale is asked for changes since the same
			// moment, even after an earlier locale's merge has run.
			Long unixTime = UnixTimeEDao.getUnixTimeByType(UnixTimeType.kUnixTimeTypeOtherTestsMetaData);
			OtherTestResponseMetaDataTO response = null;
			for (LocaleType locale : locales)
			{
				response = ServerServiceManager.getInstance().getOtherTestsService().getOtherTestsMetaData(locale.getLanguage(), String.valueOf(unixTime));
				if (callback != null)
					callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));
				List<OtherExaminationCategoryE> categories = OtherExaminationCategoryConverter.getOECategoryList(response.getResponse(), locale);

				if (callback != null)
					callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_persisting));
				OtherExaminationCategoryEDao.mergeCollection(categories);
			}

			// Only the last locale's response supplies the new time; with no locales the response
			// stays null and the stored time is left as it was.
			if (response != null && response.getUnixtime() != null)
				UnixTimeEDao.addTime(response.getUnixtime(), UnixTimeType.kUnixTimeTypeOtherTestsMetaData);

			if (callback != null)
				callback.onCompleted();
		}
		catch (SocketTimeoutException e)
		{
			// SocketTimeoutException is a subclass of IOException, so it must be caught before the
			// IOException clause below; timeouts return 1001 instead of 201 and print no trace.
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
		return ret;
	}

	@Override
	public void notifyUI()
	{

	}

	@Override
	public int getTotalStepsCount()
	{
		// Matches the three step indices 0, 1 and 2 that execute reports.
		return 3;
	}

	@Override
	public String getJobName()
	{
		return HPApplication.getInstance().getString(R.string.module_9);
	}
}
