/*
 * Downloads the user's lab analysis instances for a date range, converts them into entities, and
 * merges them into the local database in three reported steps. The range is normalized once at
 * construction. An empty lab analysis type table ends the run with a metadata status, and each
 * caught failure becomes an integer status. An optional SCallback given at construction is run
 * from notifyUI, after the model success flag is set and a LAB_ANALYSIS callback is queued.
 */
package com.quabetro.izdorov.sync.job.sync.data;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.labanalysis.UserLabAnalysisConverter;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisTypeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.sync.job.SyncJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SyncLabAnalysisDataJob extends SyncJob {

	private Date dateFrom;
	private Date dateTo;
	private Boolean isAll = false;
	private boolean isExecuteMetaUpdateIfNeeded = true;
	/**
	 * Set only by the SCallback constructor; the other constructors leave it null, so notifyUI
	 * skips it.
	 */
	private SCallback updateUI;

	public SyncLabAnalysisDataJob() {
		this(null, null, true);
	}
	
	/**
	 * Delegates with no dates, so a job built here runs as a full sync.
	 */
	public SyncLabAnalysisDataJob(SCallback updateUI) {
		this(null, null, true);
		this.updateUI = updateUI;
	}
	
	public SyncLabAnalysisDataJob(Date datetime) {
		this(datetime, datetime, true);
	}

	public SyncLabAnalysisDataJob(Date dateFrom, Date dateTo) {
		this(dateFrom, dateTo, true);
	}

	public SyncLabAnalysisDataJob(Date datetime, boolean isExecuteMetaUpdateIfNeeded) {
		this(datetime, datetime, isExecuteMetaUpdateIfNeeded);
	}

	public SyncLabAnalysisDataJob(boolean isExecuteMetaUpdateIfNeeded) {
		this(null, null, isExecuteMetaUpdateIfNeeded);
	}

	/**
	 * Normalizes each given date with DateUtil.initDate and fills a missing bound with the
	 * DateUtil min or max. For example, dateFrom d with dateTo null gives the range d to max, and
	 * isAll stays false because it needs both dates to be null.
	 */
	public SyncLabAnalysisDataJob(Date dateFrom, Date dateTo,
			boolean isExecuteMetaUpdateIfNeeded) {
		this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;

		try {
			if (dateFrom == null && dateTo == null) {
				isAll = true;
			}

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

			List<UserLabAnalysisE> theLAListE;
			
			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						0,
						R.string.sync_step_uploading));
			}
			
			// Checked before the server call, so missing lab analysis types cost no network
			// request.
			if(LabAnalysisTypeEDao.isEmpty()) {
				throw new MetaExpiredException();
			}
			
			List<AnalysisInstanceTO> data = ServerServiceManager
					.getInstance().getAnalysesService().getAnalysesByInterval(0L,
							DateUtil.initDateEx(getDateFrom()),
							DateUtil.initDateEx(getDateTo()));
			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						1,
						R.string.sync_step_converting));
			}

			// A null response becomes a null entity list, which is still passed to mergeCollection
			// together with the date bounds.
			if (data == null) {
				theLAListE = null;
			}  else {
				theLAListE = UserLabAnalysisConverter
						.getUserLAList(data);
				
			}
			
			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						2,
						R.string.sync_step_persisting));
			}

			UserLabAnalysisEDao.mergeCollection(theLAListE,
					dateFrom, dateTo);

			// A ranged sync records the range as updated. A full sync instead removes the sync
			// records over the whole min-to-max range and marks lab analyses synchronized for the
			// current user.
			if (!isAll) {
				SyncInfoEDao.markAsUpdated(dateFrom, dateTo,
						TaskType.kTaskTypeLabAnalysis);
			} else {
				SyncInfoEDao.delete(dateFrom, dateTo,
						TaskType.kTaskTypeLabAnalysis);
				UserEDao.setLabAnalysisSynchronized(HPModel.getInstance()
						.getUserId());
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
		} catch (MetaExpiredException e) {
			if (isExecuteMetaUpdateIfNeeded) {
				Log.i(this.getClass().getSimpleName(),
						"Need metadata update. Metadata job will be executed");
				errorStatus = 15;
			} else {
				Log.i(this.getClass().getSimpleName(),
						"Need metadata update. Metadata job won't be executed");
				errorStatus = 35;
			}
		}
		return errorStatus;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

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
		// Matches the step indices 0 to 2 reported by execute.
		return 3;
	}

	@Override
	public void notifyUI() {
		HPModel.getInstance().setUpdateSuccessfull(true);
		CallbackManager.getInstance().addCallback(CallbackEnum.LAB_ANALYSIS);
		if(updateUI != null) {
			// Invoked with a null argument once the success flag and the LAB_ANALYSIS callback are
			// in place.
			updateUI.run(null);
		}
	}

	@Override
	public String getJobName() {
		return HPApplication.getInstance().getString(R.string.module_8);
	}
}
