/*
 * Downloads medication schedules and medication entries, either for a date range or for a given
 * list of dates, converts them, and merges them into the local database in five reported steps.
 * With a date list, entries are grouped per date in mapEntries and merged one date at a time; with
 * a range, they are merged in one call over dateFrom to dateTo. Schedules are merged first because
 * the merged schedule list is passed into every entry merge. Sync records are then marked or
 * deleted for the same dates or range, and caught failures are returned as integer statuses.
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
import com.quabetro.izdorov.exception.MetaExpiredByIDExeption;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.ProgramScheduleConverter;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentEntryConverter;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemsTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.SyncInfoEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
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

public class SyncMedicamentDataJob extends SyncJob {

	private Date dateFrom;
	private Date dateTo;
	/**
	 * Non-null only through the list constructor; when set, execute requests and merges by these
	 * dates instead of by the range.
	 */
	private List<DateEx> dates;
	/**
	 * Filled by initMap with one list per date, and each requested date is included even when it
	 * has no entries.
	 */
	private TreeMap<Date, List<MedicamentEntryE>> mapEntries = new TreeMap<Date, List<MedicamentEntryE>>();
	private Boolean isAll = false;
	/**
	 * Has no initializer, so it is false for the list constructor, which does not delegate to the
	 * main one.
	 */
	private boolean isExecuteMetaUpdateIfNeeded;

	public SyncMedicamentDataJob() {
		this(null, null, true);
	}
	
	public SyncMedicamentDataJob(Date datetime) {
		this(datetime, datetime, true);
	}
	
	/**
	 * Sets only dates, so dateFrom and dateTo stay null and isAll stays false. A successful run
	 * therefore marks these dates updated through the list form of markAsUpdated, rather than
	 * deleting their records.
	 */
	public SyncMedicamentDataJob(List<DateEx> dates) {
		this.dates = dates;
	}
	
	public SyncMedicamentDataJob(Date dateFrom, Date dateTo) {
		this(dateFrom, dateTo, true);
	}

	public SyncMedicamentDataJob(Date datetime, boolean isExecuteMetaUpdateIfNeeded) {
		this(datetime, datetime, isExecuteMetaUpdateIfNeeded);
	}

	public SyncMedicamentDataJob(boolean isExecuteMetaUpdateIfNeeded) {
		this(null, null, isExecuteMetaUpdateIfNeeded);
	}

	/**
	 * A missing bound becomes the DateUtil min or max, and isAll is true only when both dates are
	 * null.
	 */
	public SyncMedicamentDataJob(Date dateFrom, Date dateTo,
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
		// stays 17 when the metadata is expired by id
		int errorStatus = 17;
		try {
			HPModel.getInstance().setUpdateSuccessfull(false);

			List<MedicamentEntryE> entryList;
			List<ProgramScheduleE> theScheduleE;
			List<ProgramScheduleE> newScheduleList;

			ClientMedicationsItemsTO data;
			
			if (callback != null) {
				callback.onStartedStep(new JobCallbackResult(
						0,
						R.string.sync_step_uploading));
			}
			
			// An empty medication category table ends the run before any server call, with status
			// 11 or 31 from the catch below.
			if(MedicamentCategoryEDao.isEmpty()) {
				throw new MetaExpiredException();
			}
			
			if(dates != null) {
				data = ServerServiceManager
						.getInstance()
						.getMedicamentsService()
						.loadHealthProgramForDates(dates);
			} else {
				data = ServerServiceManager
						.getInstance()
						.getMedicamentsService()
						.loadHealthProgram(DateUtil.initDateEx(getDateFrom()),
								DateUtil.initDateEx(getDateTo()));
			}
			// A null response skips all conversion, merging and the onCompleted callback, but the
			// sync records below are still updated.
			if (data != null) {

				if (callback != null) {
					callback.onStartedStep(new JobCallbackResult(
							1,
							R.string.sync_step_converting));
				}

				if (data != null
						&& (data.getScheduleTOs() != null)) {
					theScheduleE = ProgramScheduleConverter
							.getProgramScheduleList(data.getScheduleTOs(),
									TaskType.kTaskTypeMedication);
				} else {
					theScheduleE = null;
				}

				if (callback != null) {
					callback.onStartedStep(new JobCallbackResult(
							2,
							R.string.sync_step_persisting));
				}

				// Merged before the entries because the resulting schedule list is passed to each
				// entry merge.
				newScheduleList = ProgramScheduleEDao.mergeList(theScheduleE);

				if (callback != null) {
					callback.onStartedStep(new JobCallbackResult(
							3,
							R.string.sync_step_converting));
				}

				entryList = MedicamentEntryConverter
						.getMedicamentEntryList(data
								.getClientMedicationsItems());

				// A null converted list skips the step 4 report and the entry merge.
				if (entryList != null) {

					if (callback != null) {
						callback.onStartedStep(new JobCallbackResult(
								4,
								R.string.sync_step_persisting));
					}
					
					// Each requested date gets its own merge call. initMap gives mapEntries a list
					// for every one of those dates, so a date with no entries is merged with an
					// empty list rather than null.
					if(dates != null) {
						initMap(entryList);
						
						for(Date date:dates) {
							MedicamentEntryEDao
							.mergeCollection(mapEntries.get(date), newScheduleList, date);
						}
					} else {
						MedicamentEntryEDao
							.mergeCollection(entryList, newScheduleList,
									dateFrom, dateTo);
					}
				}

				if (callback != null) {
					callback.onCompleted();
				}
			}

			// Reached on both the null and the non-null response paths. A ranged job marks its
			// range updated, while a full job removes the sync records over min to max and marks
			// medications synchronized for the current user.
			if (!isAll) {
				if(dates != null) {
					SyncInfoEDao.markAsUpdated(dates, TaskType.kTaskTypeMedication);
				} else {
					SyncInfoEDao.markAsUpdated(dateFrom, dateTo,
							TaskType.kTaskTypeMedication);
				}
			} else {
				if(dates != null) {
					SyncInfoEDao.delete(dates, TaskType.kTaskTypeMedication);
				} else {
					SyncInfoEDao.delete(dateFrom, dateTo,
							TaskType.kTaskTypeMedication);
				}
				UserEDao.setMedicationSynchronized(HPModel.getInstance()
						.getUserId());
			}
			// Reached only when no exception was thrown; otherwise the matching catch decides the
			// result.
			errorStatus = 0;
		} catch (MetaExpiredByIDExeption ex) {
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
		} catch (JSONException e) {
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
		} catch (MetaExpiredException e) {
			if (isExecuteMetaUpdateIfNeeded) {
				Log.i(this.getClass().getSimpleName(),
						"Need metadata update. Metadata job will be executed");
				errorStatus = 11;
			} else {
				Log.i(this.getClass().getSimpleName(),
						"Need metadata update. Metadata job won't be executed");
				errorStatus = 31;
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
	public void notifyUI() {
		HPModel.getInstance().setUpdateSuccessfull(true);
		CallbackManager.getInstance().addCallback(CallbackEnum.MEDICATION);
	}

	@Override
	public int getTotalStepsCount() {
		// Matches step indices 0 to 4, though a null response or a null entry list stops the
		// reports early.
		return 5;
	}

	@Override
	public String getJobName() {
		return HPApplication.getInstance().getString(R.string.module_3);
	}
	
	/**
	 * Groups entries by their getDate value. The TreeMap compares keys with compareTo, so an entry
	 * joins a requested date's list only when the two dates are equal. For example, entries dated
	 * D1, D1 and D2 with dates [D1, D3] give D1 two entries, D2 one and D3 an empty list.
	 */
	private void initMap(List<MedicamentEntryE> medicamentEntryList) {
		for(MedicamentEntryE item:medicamentEntryList) {
			if(mapEntries.containsKey(item.getDate())) {
				mapEntries.get(item.getDate()).add(item);
			} else {
				ArrayList<MedicamentEntryE> list = new ArrayList<MedicamentEntryE>();
				list.add(item);
				
				mapEntries.put(item.getDate(), list);
			}
		}
		
		for(Date date:dates) {
			if(!mapEntries.containsKey(date)) {
				mapEntries.put(date, new ArrayList<MedicamentEntryE>());
			}
		}
	}
}
