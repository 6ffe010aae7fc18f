/*
 * Downloads the nutrition program for a date range from the server, turns its schedule and menu
 * parts into local entities, merges them into the database and records the range as synchronized.
 * The constructors normalize the range, replacing a missing bound with the minimum or maximum
 * date; when both bounds are missing the job runs as a full sync. execute reports five progress
 * steps to the inherited callback and maps each caught failure to an integer result code, with 0
 * meaning success. notifyUI sets the success flag that execute clears at its start and queues a
 * nutrition callback.
 */
package com.quabetro.izdorov.sync.job.sync.data;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.ProgramScheduleConverter;
import com.quabetro.izdorov.model.converters.nutritions.MealConverter;
import com.quabetro.izdorov.model.dto.client.ClientNutritionHPTO;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodCategoryEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealEDao;
import com.quabetro.izdorov.sync.job.SyncJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SyncNutritionsDataJob extends SyncJob {
	private Date dateFrom;
	private Date dateTo;
	/**
	 * Chooses the result code when metadata is missing: 12 when true, 32 when false.
	 */
	private boolean isExecuteMetaUpdateIfNeeded;

	/**
	 * True only when both bounds were null. It makes execute delete the sync info and flag the
	 * user instead of marking a range as updated.
	 */
	private Boolean isAll = false;

	public SyncNutritionsDataJob(Date dateFrom, Date dateTo, boolean isExecuteMetaUpdateIfNeeded) {
		super();

		this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;

		// Any exception thrown while normalizing is printed and swallowed, so the job is still
		// built, and a bound that was not yet assigned stays null.
		try {
			// Checked before the null bounds are replaced, because afterwards neither field is
			// null. For example, (null, someDate) leaves isAll false with dateFrom set to the
			// minimum date.
			if(dateFrom == null && dateTo == null) {
				this.isAll = true;
			}

			if(dateFrom != null) {
				this.dateFrom = DateUtil.initDate(dateFrom);
			} else {
				this.dateFrom = DateUtil.getMinDate();
			}

			if(dateTo != null) {
				this.dateTo = DateUtil.initDate(dateTo);
			} else {
				this.dateTo = DateUtil.getMaxDate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SyncNutritionsDataJob(Date dateFrom, Date dateTo) {
		this(dateFrom, dateTo, true);
	}

	public SyncNutritionsDataJob(boolean isExecuteMetaUpdateIfNeeded) {
		this(null, null, isExecuteMetaUpdateIfNeeded);
	}

	public SyncNutritionsDataJob() {
		this(null, null, true);
	}

	/**
	 * A single date becomes a one-day range with both bounds equal.
	 */
	public SyncNutritionsDataJob(Date date) {
		this(date, date, true);
	}

	public SyncNutritionsDataJob(Date date, boolean isExecuteMetaUpdateIfNeeded) {
		this(date, date, isExecuteMetaUpdateIfNeeded);
	}

	@Override
	public int execute() {
		int code = 0;
		try {
			// Cleared first so that a failed run leaves it false.
			HPModel.getInstance().setUpdateSuccessfull(false);

			if(callback != null) {callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));}

			// An empty food category table means the metadata is not loaded yet, so the download
			// is skipped and the MetaExpiredException handler picks the result code.
			if(FoodCategoryEDao.isEmpty()){
				throw new MetaExpiredException();
			}

			ClientNutritionHPTO data = ServerServiceManager.getInstance().getNutritionsService()
					.loadHealthProgram(DateUtil.initDateEx(getDateFrom()), DateUtil.initDateEx(getDateTo()));

			if(callback != null) {callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));}
			// Stays null when the response or its schedule list is missing, and mergeList is still
			// called with that null.
			List<ProgramScheduleE> schedules = null;
			if(data != null && data.getScheduleList() != null){
				schedules = ProgramScheduleConverter.getProgramScheduleList(data.getScheduleList(), TaskType.kTaskTypeNutrition);
			}

			if(callback != null) {callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_persisting));}
			ProgramScheduleEDao.mergeList(schedules);

			if(callback != null) {callback.onStartedStep(new JobCallbackResult(3, R.string.sync_step_converting));}
			List<MealE> data2 = null;

			if(data != null && data.getMenusList() != null) {
				data2 = MealConverter.getMealList(data.getMenusList());
			}

			if(callback != null) {callback.onStartedStep(new JobCallbackResult(4, R.string.sync_step_persisting));}
			// Unlike the schedule merge, the meal merge also receives the normalized date range.
			MealEDao.mergeCollection(data2, dateFrom, dateTo);

			// A partial sync marks only its range as updated. A full sync deletes the sync info
			// across the whole minimum-to-maximum range and flags the user's nutrition as
			// synchronized.
			if(!this.isAll) {
				SyncInfoEDao.markAsUpdated(dateFrom, dateTo, TaskType.kTaskTypeNutrition);
			} else {
				SyncInfoEDao.delete(dateFrom, dateTo, TaskType.kTaskTypeNutrition);
				UserEDao.setNutritionSynchronized(HPModel.getInstance().getUserId());
			}

			if(callback != null) {callback.onCompleted();}
		} catch (SocketTimeoutException e) {
			code = 1001;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			code = 200;
		} catch(SQLException e) {
			e.printStackTrace();
			code = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			code = 202;
		} catch (IOException e) {
			e.printStackTrace();
			code = 201;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			code = 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			code = 101;
		} catch (OfflineModeException e) {
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			code = 100;
		} catch (JSONException e) {
			e.printStackTrace();
			code = 202;
		} catch (DatabaseException e) {
			e.printStackTrace();
			code = 400;
		} catch (MetaExpiredException e) {
			if(this.isExecuteMetaUpdateIfNeeded) {
				Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job will be executed");
				code = 12;
			} else {
				Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job won't be executed");
				code = 32;
			}
		}

		return code;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	/**
	 * The setters store the value without normalizing it and leave isAll unchanged.
	 */
	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	@Override
	public int getTotalStepsCount() {
		// Matches the step indexes 0 to 4 that execute reports.
		return 5;
	}

	@Override
	public void notifyUI() {
		HPModel.getInstance().setUpdateSuccessfull(true);
		CallbackManager.getInstance().addCallback(CallbackEnum.NUTRITION);
	}

	@Override
	public String getJobName() {
		return HPApplication.getInstance().getString(R.string.module_4);
	}
}
