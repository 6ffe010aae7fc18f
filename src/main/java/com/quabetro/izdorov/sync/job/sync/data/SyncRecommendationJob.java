/*
 * Downloads recommendations in the user's language, either all of them or only those for a list of
 * dates. It then converts them, merges them into the database and marks the user's recommendations
 * as synchronized. execute also calls an optional UI callback directly once it succeeds,
 * separately from notifyUI, which queues the RECOMMENDATION callback. Only timeout,
 * server-connection and SQL failures are caught and turned into result codes.
 */
package com.quabetro.izdorov.sync.job.sync.data;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.recommendations.RecommendactionConverter;
import com.quabetro.izdorov.model.dto.recommendation.RecommendationTO;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.recommendations.RecommendationsEDao;
import com.quabetro.izdorov.sync.job.SyncJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncRecommendationJob extends SyncJob {
	/**
	 * Selects the request: true calls getAllRecommendations, false calls
	 * getRecommendationsForDates with dateList.
	 */
	private boolean isAllData;

	private List<Date> dateList;
    private UIRecommendationsCallback uiCallback;

	/**
	 * A null or empty list returns early, so dateList stays null for all-data jobs.
	 */
	public SyncRecommendationJob(List<Date> dateList) {
		super();

		try {
			if(dateList == null || dateList.size() <= 0) {
				this.isAllData = true;
				return;
			}

			// Each date is copied into a new list after DateUtil.initDate, so later changes to the
			// caller's list do not reach the job.
			this.dateList = new ArrayList<Date>();
			for(Date date : dateList) {
				this.dateList.add(DateUtil.initDate(date));
			}

			
			this.isAllData = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public interface UIRecommendationsCallback {
        public void refresh();
    }

	public SyncRecommendationJob(UIRecommendationsCallback uiCallback) {
		super();
        this.uiCallback = uiCallback;
		this.isAllData = true;
	}

    /**
     * The date is stored as given, without passing it through DateUtil.initDate.
     */
    public SyncRecommendationJob(Date date) {
        super();
        this.isAllData = false;
        this.dateList = new ArrayList<Date>();
        this.dateList.add(date);
    }

	public SyncRecommendationJob() {
		super();
		this.isAllData = true;
	}

	@Override
	public int execute() {
		int code = 0;
		try {
			HPModel.getInstance().setUpdateSuccessfull(false);
			if(callback != null) {callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));}
			List<RecommendationTO> data = null;
			if(this.isAllData) {
				data = ServerServiceManager.getInstance().getRecommendationsService().getAllRecommendations(HPModel.getInstance().getLanguage());
			} else {
				data = ServerServiceManager.getInstance().getRecommendationsService().getRecommendationsForDates(dateList, HPModel.getInstance().getLanguage());
			}

            // A null response skips the convert and persist steps, so only step 0 is reported. The
            // user is still marked as synchronized.
            if(data != null) {
                if(callback != null) {callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));}
                List<RecommendationsE> recommendationsList = RecommendactionConverter.getRecommendationList(data);
                if(callback != null) {callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_persisting));}
                // For all-data jobs dateList is null when passed here.
                RecommendationsEDao.mergeCollection(recommendationsList, dateList);
            }

			UserEDao.setRecomendationSynchronized(HPModel.getInstance().getUserId());

			if(callback != null) {callback.onCompleted();}

            // Reached only when no exception was thrown, and it runs after onCompleted.
            if(uiCallback != null) {
                Log.i(getClass().getSimpleName(), "uiCallback is not null");
                uiCallback.refresh();
            } else {
                Log.i(getClass().getSimpleName(), "uiCallback is null");
            }
		} catch (SocketTimeoutException e) {
			code = 1001;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			code = 200;
		} catch(SQLException e) {
			e.printStackTrace();
			code = 400;
		}

		return code;
	}

	@Override
	public void notifyUI() {
		HPModel.getInstance().setUpdateSuccessfull(true);
		CallbackManager.getInstance().addCallback(CallbackEnum.RECOMMENDATION);
	}

	@Override
	public int getTotalStepsCount() {
		// Covers step indexes 0 to 2, although a null response reports only step 0.
		return 3;
	}

	@Override
	public String getJobName() {
		return HPApplication.getInstance().getString(R.string.module_14);
	}
}
