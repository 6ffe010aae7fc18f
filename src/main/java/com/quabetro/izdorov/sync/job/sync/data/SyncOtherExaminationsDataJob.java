/*
 * Fetches the other-examination entries that changed since the server timestamp last stored
 * locally, converts them, merges them into the database, flags the user as synchronized and then
 * stores the new timestamp. The request is keyed only by that stored timestamp. The constructors
 * still normalize a date range the same way the other data jobs do. execute reports three progress
 * steps and maps each caught failure to a result code, with 0 meaning success. notifyUI either
 * runs a supplied callback or queues the OTHER_TESTS callback.
 */
package com.quabetro.izdorov.sync.job.sync.data;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.otherexaminations.OtherExaminationEntryConverter;
import com.quabetro.izdorov.model.dto.othertest.OtherTestResponseDataTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.sync.job.SyncJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SyncOtherExaminationsDataJob extends SyncJob {
	private Date dateFrom;
	private Date dateTo;
	/**
	 * Chooses the result code when metadata is missing: 14 when true, 34 when false.
	 */
	private boolean isExecuteMetaUpdateIfNeeded;

	/**
	 * True only when both bounds were null. Within this class it is set but not read.
	 */
	private Boolean isAll = false;
	/**
	 * When set, notifyUI runs it in place of queuing the OTHER_TESTS callback.
	 */
	private SCallback updateUI;

	public SyncOtherExaminationsDataJob(Date dateFrom, Date dateTo, boolean isExecuteMetaUpdateIfNeeded) {
		super();

		this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;

		// Any exception thrown while normalizing is printed and swallowed, so a bound that was not
		// yet assigned stays null.
		try {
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

	public SyncOtherExaminationsDataJob(Date dateFrom, Date dateTo) {
		this(dateFrom, dateTo, true);
	}

	public SyncOtherExaminationsDataJob(boolean isExecuteMetaUpdateIfNeeded) {
		this(null, null, isExecuteMetaUpdateIfNeeded);
	}

	public SyncOtherExaminationsDataJob() {
		this(null, null, true);
	}

	public SyncOtherExaminationsDataJob(Date date) {
		this(date, date, true);
	}

	public SyncOtherExaminationsDataJob(Date date, boolean isExecuteMetaUpdateIfNeeded) {
		this(date, date, isExecuteMetaUpdateIfNeeded);
	}

    /**
     * Builds a full-range job whose completion notice goes to the given callback.
     */
    public SyncOtherExaminationsDataJob(SCallback updateUI) {
        this(null, null, true);
        this.updateUI = updateUI;
    }

	@Override
	public int execute() {
		int code = 0;
		try {
			// Cleared first; only notifyUI sets it back to true.
			HPModel.getInstance().setUpdateSuccessfull(false);

			if(callback != null) {callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));}

			// An empty category table means the examination metadata is missing, so nothing is
			// fetched and the MetaExpiredException handler picks the result code.
			if(OtherExaminationCategoryEDao.isEmpty()){
				throw new MetaExpiredException();
			}

			// The stored time is sent as text and marks where the server should start reporting
			// changes.
			Long unixTime = UnixTimeEDao.getUnixTimeByType(UnixTimeType.kUnixTimeTypeOtherTestsData);
			OtherTestResponseDataTO dataTO = ServerServiceManager.getInstance().getOtherTestsService().getOtherTestsData(String.valueOf(unixTime));

			if(callback != null) {callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));}
			List<OtherExaminationEntryE> data = null;
			// A null response leaves data null, and mergeCollection is still called with it.
			if(dataTO != null) {
				data = OtherExaminationEntryConverter.getOEEntryList(dataTO.getResponse());
			}
			
			if(callback != null) {callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_persisting));}
			OtherExaminationEntryEDao.mergeCollection(data);

            // The refresh flag is raised only when at least one entry was converted. An empty
            // result leaves the flag as it was.
            if(data != null && data.size() > 0){
                HPRuntimeModel.getInstance().setRefreshOtherTests(true);
            }

            UserEDao.setOtherExaminationsSynchronized(HPModel.getInstance().getUserId());

            // The new timestamp is stored only after merging and the user update, so if a step
            // fails, the next run fetches the same changes again.
            if(dataTO != null) {
                UnixTimeEDao.addTime(dataTO.getUnixtime(), UnixTimeType.kUnixTimeTypeOtherTestsData);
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
		} catch (MetaExpiredException e) {
			if(this.isExecuteMetaUpdateIfNeeded) {
				Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job will be executed");
				code = 14;
			} else {
				Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job won't be executed");
				code = 34;
			}
		}

		return code;
	}

    @Override
    public void notifyUI() {
        HPModel.getInstance().setUpdateSuccessfull(true);
        if(updateUI != null) {
            // The callback is run with a null argument.
            updateUI.run(null);
        } else {
            CallbackManager.getInstance().addCallback(CallbackEnum.OTHER_TESTS);
        }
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
		// Matches the step indexes 0 to 2 that execute reports.
		return 3;
	}

	@Override
	public String getJobName() {
		return HPApplication.getInstance().getString(R.string.module_9);
	}
}
