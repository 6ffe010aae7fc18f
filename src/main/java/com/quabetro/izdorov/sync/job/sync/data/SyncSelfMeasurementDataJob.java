/*
 * Downloads self-measurement values and category comments from the server and merges them into the
 * local store. It works either for an explicit list of days or for a date span whose missing
 * bounds default to DateUtil's minimum and maximum dates. execute reports five numbered progress
 * steps to an optional callback and converts the server transfer object into entities. It then
 * merges them per day or over the whole span, updates or deletes sync records, and returns a
 * numeric status code. notifyUI flags success on the model and queues the self-measurement
 * callback.
 */
package com.quabetro.izdorov.sync.job.sync.data;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMCommentConverter;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMValueConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValuesTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.sync.job.SyncJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;

public class SyncSelfMeasurementDataJob extends SyncJob {

	/**
	 * Chooses the status returned when the local category table is empty: 13 when true, 33 when
	 * false. The day-list constructor leaves it at its default of false.
	 */
	private boolean isExecuteMetaUpdateIfNeeded;
	private Date dateFrom;
	private Date dateTo;
	/**
	 * Per-day buckets, built only in day-list mode. A converted value lands in a requested day's
	 * bucket only if its date compares equal to that day exactly.
	 */
	private TreeMap<Date, List<SMValueE>> mapValues = new TreeMap<Date, List<SMValueE>>();
	private TreeMap<Date, List<SMCommentE>> mapComment = new TreeMap<Date, List<SMCommentE>>();
	/**
	 * When non-null, selects day-list mode in execute and takes precedence over dateFrom and
	 * dateTo, which the day-list constructor leaves null.
	 */
	private List<DateEx> dates;
	/**
	 * True only when both constructor bounds were null; a full sync deletes sync records and marks
	 * the user synchronized instead of marking a span as updated.
	 */
	private Boolean isAll = false;

	public SyncSelfMeasurementDataJob() {
		this(null, null, true);
	}

	public SyncSelfMeasurementDataJob(Date date) {
		this(date, date, true);
	}

	public SyncSelfMeasurementDataJob(List<DateEx> dates) {
		this.dates = dates;
	}

	public SyncSelfMeasurementDataJob(boolean isExecuteMetaUpdateIfNeeded) {
		this((Date) null, (Date) null, isExecuteMetaUpdateIfNeeded);
	}

	public SyncSelfMeasurementDataJob(Date date, boolean isExecuteMetaUpdateIfNeeded) {
		this(date, date, isExecuteMetaUpdateIfNeeded);
	}

	public SyncSelfMeasurementDataJob(Date dateFrom, Date dateTo) {
		this(dateFrom, dateTo, true);
	}

	public SyncSelfMeasurementDataJob(Date dateFrom, Date dateTo, boolean isExecuteMetaUpdateIfNeeded) {
		this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;
		// Any exception from DateUtil is printed and swallowed, which can leave one or both bounds
		// null.
		try {
			// Full-sync detection must test the raw arguments, before the nulls are replaced by
			// DateUtil's minimum and maximum dates.
			if (dateFrom == null && dateTo == null) {
				isAll = true;
			}
			if (dateFrom != null) {
				this.dateFrom = DateUtil.initDate(dateFrom);
			}
			else {
				this.dateFrom = DateUtil.getMinDate();
			}
			if (dateTo != null) {
				this.dateTo = DateUtil.initDate(dateTo);
			}
			else {
				this.dateTo = DateUtil.getMaxDate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int execute() {
		// 1001 survives only when a socket timeout aborts the run; success sets 0, and each other
		// caught exception maps to its own code.
		int result = 1001;

		try {
			// Cleared here and set back to true only by notifyUI, so a run that fails leaves it
			// false.
			HPModel.getInstance().setUpdateSuccessfull(false);

			MeasurementParamValuesTO measurementParamValuesTO = null;
			List<SMValueE> smValueEList = null;
			List<SMCommentE> smCommentEList = null;

			if (this.callback != null) {
				this.callback.onStartedStep (new JobCallbackResult(0, R.string.sync_step_uploading));
			}

			// An empty category table stops the run before any network call and jumps to the
			// MetaExpiredException handler.
			if (SMCategoryEDao.isEmpty ()) {
				throw new MetaExpiredException();
			}

			if (this.dates != null) {
				measurementParamValuesTO = ServerServiceManager.getInstance().getMeasurementsService().getAllParamsValuesForDates(this.dates);
			}
			else {
				measurementParamValuesTO = ServerServiceManager.getInstance().getMeasurementsService().getAllParamsValues(DateUtil.initDateEx(this.getDateFrom()), DateUtil.initDateEx(this.getDateTo()));
			}

			if (this.callback != null) {
				this.callback.onStartedStep (new JobCallbackResult(1, R.string.sync_step_converting));
			}

			smValueEList = measurementParamValuesTO == null ? null : SMValueConverter.getSMValueList(measurementParamValuesTO.getMeasurementParamList());

			if (this.callback != null) {
				this.callback.onStartedStep (new JobCallbackResult(2, R.string.sync_step_persisting));
			}

			// Each requested day is merged with its own bucket, bounded to that single day. For
			// example, values dated d1, d1, d2 with dates [d1, d3] merge two values for d1 and an
			// empty list for d3, while d2 is never merged.
			if (this.dates != null && smValueEList != null) {
				this.initValuesMap(smValueEList);

				for (Date date : this.dates) {
					SMValueEDao.mergeCollection(mapValues.get(date), date, date);
				}
			}
			else if (this.dates == null) {
				// Range mode merges the whole converted list once over the full span.
				SMValueEDao.mergeCollection(smValueEList, this.dateFrom, this.dateTo);
			}

			if (this.callback != null) {
				this.callback.onStartedStep (new JobCallbackResult(3, R.string.sync_step_converting));
			}

			smCommentEList = measurementParamValuesTO == null ? null : SMCommentConverter.getSMCommentList(measurementParamValuesTO.getCategoryCommentList());

			if (this.callback != null) {
				this.callback.onStartedStep (new JobCallbackResult(4, R.string.sync_step_persisting));
			}

			// Comments, like values, are merged only when the server sent some.
			if (smCommentEList != null) {
				// Comments follow the same split as values: per-day buckets in day-list mode,
				// otherwise one merge over the span.
				if (this.dates != null) {
					this.initCommentMap(smCommentEList);

					for (Date date : this.dates) {
						SMCommentEDao.mergeCollection(mapComment.get(date), date, date);
					}
				}
				else {
					SMCommentEDao.mergeCollection(smCommentEList, this.dateFrom, this.dateTo);
				}

			}

			if (!isAll) {
				if (this.dates != null) {
					SyncInfoEDao.markAsUpdated(this.dates, TaskType.kTaskTypeSelfMeasurements);
				}
				else {
					SyncInfoEDao.markAsUpdated(this.dateFrom, this.dateTo, TaskType.kTaskTypeSelfMeasurements);
				}
			}else{
				if (this.dates != null) {
					SyncInfoEDao.delete(this.dates, TaskType.kTaskTypeSelfMeasurements);
				}
				else {
					SyncInfoEDao.delete(this.dateFrom, this.dateTo, TaskType.kTaskTypeSelfMeasurements);
				}
				// Only a full sync marks the current user's self-measurements as synchronized.
				UserEDao.setSelfMeasurementSynchronized(HPModel.getInstance().getUserId());
			}

			if (this.callback != null) {
				this.callback.onCompleted();
			}

			// Reached only when every step succeeds. The SocketTimeoutException handler must stay
			// ahead of the IOException one, because it is a subclass and would otherwise be
			// unreachable.
			result = 0;
		}	catch (SocketTimeoutException e) {
			// a timeout keeps the initial result code
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			result = 200;
		} catch (SQLException e) {
			e.printStackTrace();
			result = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			result = 202;
		} catch (IOException e) {
			e.printStackTrace();
			result = 201;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			result = 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			result = 101;
		} catch (OfflineModeException e) {
			Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            result = 100;
		} catch (JSONException e) {
			e.printStackTrace();
			result = 202;
		} catch (MetaExpiredException e) {
			if (this.isExecuteMetaUpdateIfNeeded) {
				Log.i(this.getClass().getSimpleName(), "Need metadata update. Metadata job will be executed");
	            result = 13;
			}
			else {
				Log.i(this.getClass().getSimpleName(), "Need metadata update. Metadata job won't be executed");
	            result = 33;
			}
		}

		return result;
	}

	public Date getDateFrom() {
		return this.dateFrom;
	}

	/**
	 * Stores the date as given, without the DateUtil.initDate normalization that the constructor
	 * applies.
	 */
	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return this.dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	@Override
	public void notifyUI() {
		HPModel.getInstance().setUpdateSuccessfull(true);
		CallbackManager.getInstance().addCallback(CallbackEnum.SELF_MEASUREMENTS);
	}

	@Override
	public int getTotalStepsCount() {
		// Matches the five progress indices, 0 to 4, that execute reports.
		return 5;
	}

	@Override
	public String getJobName() {
		return HPApplication.getInstance().getString(R.string.module_5);
	}

	/**
	 * Groups values by date, then adds an empty list for each requested day that received no
	 * value, so the lookup in execute finds a list for every day in dates.
	 */
	private void initValuesMap(List<SMValueE> values) {
		for (SMValueE value : values) {
			if (this.mapValues.containsKey(value.getDate())) {
				this.mapValues.get(value.getDate()).add(value);
			}
			else {
				List<SMValueE> list = new ArrayList<SMValueE>();
				list.add(value);
				this.mapValues.put(value.getDate(), list);
			}
		}

		for (Date date : this.dates) {
			if (!this.mapValues.containsKey(date)) {
				this.mapValues.put(date, new ArrayList<SMValueE>());
			}
		}
	}

	/**
	 * Applies the same grouping and empty-list padding as initValuesMap to comments, so every
	 * requested day has a comment list to merge.
	 */
	private void initCommentMap(List<SMCommentE> values) {
		for (SMCommentE comment : values) {
			if (this.mapComment.containsKey(comment.getDate())) {
				this.mapComment.get(comment.getDate()).add(comment);
			}
			else {
				List<SMCommentE> list = new ArrayList<SMCommentE>();
				list.add(comment);
				this.mapComment.put(comment.getDate(), list);
			}
		}

		for (Date date : this.dates) {
			if (!this.mapComment.containsKey(date)) {
				this.mapComment.put(date, new ArrayList<SMCommentE>());
			}
		}
	}

}
