/*
 * Pulls the user's action schedule and action items for a date range from the server, converts
 * them into entities, and merges them into the local database, reporting progress through the
 * inherited callback. The constructors normalize the range once and note whether it is unbounded.
 * execute then runs five numbered steps in a fixed order, merging schedules before actions because
 * the merged schedule list feeds the action merge. Each caught failure is turned into an integer
 * status instead of being rethrown, and notifyUI sets the model's success flag back to true and
 * queues an ACTION callback.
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
import com.quabetro.izdorov.model.converters.actions.UserActionConverter;
import com.quabetro.izdorov.model.dto.client.ClientActionItemsTO;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.sync.job.SyncJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SyncActionsDataJob extends SyncJob {

	private Date dateFrom;
	private Date dateTo;
	/**
	 * True only when the constructor got no dates at all; it makes execute remove the range's sync
	 * records and flag the user as synchronized, instead of marking the range updated.
	 */
	private Boolean isAll = false;
	/**
	 * Affects only the status returned for a MetaExpiredException: 10 when true, 30 when false.
	 */
	private boolean isExecuteMetaUpdateIfNeeded = true;

	public SyncActionsDataJob() {
		this(null, null, true);
	}
	
	public SyncActionsDataJob(Date datetime) {
		this(datetime, datetime, true);
	}

	public SyncActionsDataJob(Date dateFrom, Date dateTo) {
		this(dateFrom, dateTo, true);
	}

	public SyncActionsDataJob(Date datetime,
			boolean isExecuteMetaUpdateIfNeeded) {
		this(datetime, datetime, isExecuteMetaUpdateIfNeeded);
	}

	public SyncActionsDataJob(boolean isExecuteMetaUpdateIfNeeded) {
		this(null, null, isExecuteMetaUpdateIfNeeded);
	}

	/**
	 * All other constructors delegate here. For example, a single date d gives dateFrom = dateTo =
	 * DateUtil.initDate(d) with isAll false, while no dates give the DateUtil min and max bounds
	 * with isAll true.
	 */
	public SyncActionsDataJob(Date dateFrom, Date dateTo,
			boolean isExecuteMetaUpdateIfNeeded) {
		this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;

		try {
			if (dateFrom == null && dateTo == null) {
				isAll = true;
			}

			// Each missing bound is filled on its own, so passing only dateFrom yields an
			// open-ended range that is still not treated as a full sync.
			if (dateFrom != null) {
				this.dateFrom = DateUtil.initDate(dateFrom);
			} else {
				this.dateFrom = DateUtil.getMinDate();
			}

			if (dateTo != null) {
				this.dateTo = DateUtil.initDate(dateTo);
			} else {
				this.dateTo = DateUtil.getMaxDate();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int execute() {
		int errorStatus = 0;
		try {
			HPModel.getInstance().setUpdateSuccessfull(false);
			List<ProgramScheduleE> entryList;
			List<UserActionE> userActionList = null;
			List<ProgramScheduleE> theScheduleE;

			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						0,
						R.string.sync_step_uploading));
			}
			
			// With no local action categories the job stops before any network call and reports a
			// metadata status from the catch below.
			if(ActionCategoryEDao.isEmpty()) {
				throw new MetaExpiredException();
			}
			
			ClientActionItemsTO data = ServerServiceManager.getInstance().getActionsService().loadHealthProgram(
					DateUtil.initDateEx(getDateFrom()),
					DateUtil.initDateEx(getDateTo()));
			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						1,
						R.string.sync_step_converting));
			}
			
			// A null response, or a response without schedules, passes null on to mergeList.
			if (data != null && (data.getScheduleTOs() != null)) {
				theScheduleE = ProgramScheduleConverter
						.getProgramScheduleList(data.getScheduleTOs(), TaskType.kTaskTypeAction);
			} else {
				theScheduleE = null;
			}

			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						2,
						R.string.sync_step_persisting));
			}
			
			// The returned list is the merged schedule set handed to the action merge, so this
			// step has to run before it.
			entryList = ProgramScheduleEDao.mergeList(theScheduleE);

			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						3,
						R.string.sync_step_converting));
			}
			
			if (data != null) {
					userActionList = UserActionConverter
						.getUserActionList(data.getActionItemTOs());
			}
			
			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						4,
						R.string.sync_step_persisting));
			}
			
			// Runs even when the server returned nothing; in that case the action list is null and
			// only the date bounds are passed.
			UserActionEDao.mergeCollection(userActionList, entryList,
					dateFrom, dateTo);
			
			if (!isAll) {
				SyncInfoEDao.markAsUpdated(dateFrom, dateTo,
						TaskType.kTaskTypeAction);
			} else {
				SyncInfoEDao.delete(dateFrom, dateTo,
						TaskType.kTaskTypeAction);
				UserEDao.setActionSynchronized(HPModel.getInstance().getUserId());
			}

			if (callback != null) {
				callback.onCompleted();
			}
		} catch (SocketTimeoutException ex) {
			errorStatus = 1001;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			errorStatus = 200;
		} catch (SQLException e) {
			e.printStackTrace();
			errorStatus = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errorStatus = 202;
		} catch (IOException e) {
			e.printStackTrace();
			errorStatus = 201;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			errorStatus = 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			errorStatus = 101;
		} catch (OfflineModeException e) {
			Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
			errorStatus = 100;
		} catch (JSONException e) {
			e.printStackTrace();
			errorStatus = 202;
		} catch (DatabaseException e) {
			e.printStackTrace();
			errorStatus = 400;
		} catch (MetaExpiredException e) {
			if (isExecuteMetaUpdateIfNeeded) {
				Log.i(this.getClass().getSimpleName(),
						"Need metadata update. Metadata job will be executed");
				errorStatus = 10;
			} else {
				Log.i(this.getClass().getSimpleName(),
						"Need metadata update. Metadata job won't be executed");
				errorStatus = 30;
			}
		}
		return errorStatus;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	/**
	 * Stores the date as given, without the constructor's normalization and without changing
	 * isAll.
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
		// Matches the five step indices 0 to 4 reported by execute.
		return 5;
	}

	@Override
	public void notifyUI() {
		HPModel.getInstance().setUpdateSuccessfull(true);
		CallbackManager.getInstance().addCallback(CallbackEnum.ACTION);
	}

	@Override
	public String getJobName() {
		return HPApplication.getInstance().getString(R.string.module_2);
	}
}
