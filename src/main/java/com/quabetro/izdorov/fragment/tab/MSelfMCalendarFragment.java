/*
 * Shows one month of self-measurement data as a calendar with a progress bar and a status text.
 * The month shown follows the date held in HPModel, and the arrow buttons, the date picker and a
 * day tap all change that date. selectDate remembers the date this fragment last displayed.
 * refreshData reads the month's values on a background task, fills the per-day slots in
 * HPRuntimeModel, then redraws the calendar and the progress. syncAction queues a server sync and
 * sets flags that make the next initHeader reload.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.self.SelfMetadataListFilterActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.CalendarSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MSelfMCalendarFragment extends MCalendarFragment {

	/**
	 * Request code used by addAction and checked in onActivityResult, so that only this fragment's
	 * own launch of the metadata list is handled there.
	 */
	private static final int R_CODE_CREATE_PARAM = 1009;
	/**
	 * Null before the first display. Once it is set, initHeader reloads only when it no longer
	 * matches the model date.
	 */
	protected Date selectDate;
	/**
	 * Number of the month's values counted toward progress; it counts values, not distinct days.
	 * The background load writes it, and onPostExecute and initStatus read it.
	 */
	private int measurementsCountDates;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initHeader();
		return v;
	}

	/**
	 * Clamps the model date to today if it lies in the future. It reloads only when the model date
	 * has moved since the last display or a sync asked for a calendar refresh, and then records
	 * the date shown. The right arrow appears only when the selected month differs from today's
	 * month, so paging forward stops at the current month.
	 */
	@Override
	public void initHeader() {
		super.initHeader();
		getBaseActivity().initTitle("");
		if (HPModel.getInstance().getCurrentDate().after(DateUtil.initDate(new Date())))
			HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
		if (selectDate != null && (!selectDate.equals(HPModel.getInstance().getCurrentDate())
				|| HPRuntimeModel.getInstance().isRefreshSelfCalendar())) {
			calendar.updatePeriod(HPModel.getInstance().getCurrentDate());
			refreshData();
		}
		notifyDateUpdate(DateType.MonthYear);
		selectDate = HPModel.getInstance().getCurrentDate();
		setVisibleRightButton(new Date().getMonth() != selectDate.getMonth() || new Date().getYear() != selectDate.getYear());
		selectMonthButton();
	}

	@Override
	protected void initComponents(View v) {
		super.initComponents(v);
		this.undoneProgress.setBacground(R.drawable.calendar_progres_bar_green);
		this.undoneProgress.setVisibleBottomTextPanel(true);
	}

	/**
	 * Each arrow moves the model date by one month and keeps selectDate in step, so the next
	 * initHeader sees no change and does not reload a second time.
	 */
	@Override
	public void leftButtonDatePanelAction() {
		HPModel.getInstance().setCurrentDate(DateUtil.addMonth(HPModel.getInstance().getCurrentDate(), -1));
		selectDate = HPModel.getInstance().getCurrentDate();
		refreshData();
	}

	@Override
	public void rightButtonDatePanelAction() {
		HPModel.getInstance().setCurrentDate(DateUtil.addMonth(HPModel.getInstance().getCurrentDate(), 1));
		selectDate = HPModel.getInstance().getCurrentDate();
		refreshData();
	}

	/**
	 * Captures the displayed year and 1-based month before the task starts. Both the background
	 * result and the UI update are dropped if the section has moved to another month by then, so a
	 * slow load cannot overwrite a newer month.
	 */
	@Override
	public void refreshData() {
		// Creates the section if it does not exist yet, since every step below uses it.
		if (calendar == null)
			initSections();
		setVisibleRightButton(new Date().getMonth() != selectDate.getMonth() || new Date().getYear() != selectDate.getYear());
		notifyDateUpdate(DateType.MonthYear);
		Calendar cal = Calendar.getInstance();
		cal.setTime(HPModel.getInstance().getCurrentDate());
		this.calendar.updatePeriod(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		final int year = calendar.getCurrentYear();
		final int month = calendar.getCurrentMonth() + 1;
		if (HPModel.getInstance().getCurrentDate() == null) {
			HPModel.getInstance().setCurrentDate(DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, calendar.getCurrentDay()));
		}
		new HPAsyncTask((BaseActivity) getActivity(), false) {

			protected Object doInBackground(Object... params) {
				// The range runs from day 1 to the section's last day. The section's 0-based month
				// is turned into the 1-based month that initDate takes here: March is 2 in the
				// section and 3 here.
				Date dateFrom = DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, 1);
				Date dateTo = DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, calendar.getLastDay());
				List<SMValueE> measurementList = null;
				try {
					// When the module is unavailable or the query fails, measurementList stays
					// null. The per-day slots are then cleared but not refilled.
					if (ModuleUtils.isAvailable(Constants.MODULE_SELF_MEASUREMENT))
						measurementList = new ArrayList<SMValueE>(SMValueEDao.getAllDataByIntervalAndUser(dateFrom, dateTo));
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Skip the result if the user switched to another month meanwhile
				if (year == calendar.getCurrentYear() && month == calendar.getCurrentMonth() + 1) {
					HPRuntimeModel.getInstance().clearCalendarStruct();
					if (measurementList != null) {
						measurementsCountDates = 0;
						for (SMValueE value : measurementList) {
							// A value dated the 15th adds to slot 14. A value dated today is left
							// out of the progress count unless today is the 1st, but it still
							// marks its day in the calendar.
							if (!value.getDate().equals(DateUtil.initDate(new Date())) || value.getDate().getDate() == 1)
								measurementsCountDates++;
							HPRuntimeModel.getInstance().getCalendarData()[value.getDate().getDate() - 1].incDoneSelfM();
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Uses the same month check as the background step, so a stale result neither
				// redraws the calendar nor clears the refresh flag.
				if (year == calendar.getCurrentYear() && month == calendar.getCurrentMonth() + 1) {
					invalidateCalendar();
					initProgressData();
					HPRuntimeModel.getInstance().setRefreshSelfCalendar(false);
				}
			}
		}.execute();
	}

	@Override
	protected void initProgressData() {
		Calendar cal = Calendar.getInstance();
		MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(calendar.getCurrentYear(), calendar.getCurrentMonth());
		int days = monthDisplayHelper.getNumberOfDaysInMonth();
		if (cal.get(Calendar.YEAR) == calendar.getCurrentYear() && cal.get(Calendar.MONTH) == calendar.getCurrentMonth())
			days = cal.get(Calendar.DAY_OF_MONTH) - 1;
		else if (calendar.getCurrentYear() > cal.get(Calendar.YEAR) && calendar.getCurrentMonth() > cal.get(Calendar.MONTH))
			days = 0;
		if (days == 0 && measurementsCountDates > 0)
			days++;
		this.undoneProgress.setMaxValue(days);
		this.undoneProgress.setProgress(measurementsCountDates);
		this.undoneProgress.setLeftCountText(String.valueOf(measurementsCountDates));
		this.undoneProgress.setRightCountText(String.valueOf(days));
		initStatus(days, cal);
	}

	/**
	 * Rates the month only when values exist. Because a zero target is lifted to 1 whenever values
	 * exist, days is at least 1 inside the rating branch, so the division never divides by zero.
	 * For example, 6 values over 8 days give 75 percent, the second text; anything above 99
	 * percent, including counts over the target, gives the fourth.
	 */
	private void initStatus(int days, Calendar cal) {
		if ((days > 0 && measurementsCountDates > 0) || ((calendar.getCurrentMonth()) == cal.get(Calendar.MONTH)
				&& calendar.getCurrentYear() == cal.get(Calendar.YEAR) && measurementsCountDates > 0)) {
			double percent = measurementsCountDates / (double) days * 100;
			if (percent == 0)
				status.setText(R.string.cal_title_self_1);
			else
				if (percent > 0 && percent <= 75)
					status.setText(R.string.cal_title_self_2);
				else
					if (percent > 75 && percent <= 99)
						status.setText(R.string.cal_title_self_3);
					else
						status.setText(R.string.cal_title_self_4);
			this.undoneProgress.setVisibility(View.VISIBLE);
			this.subTitle.setVisibility(View.VISIBLE);
		} else {
			status.setText(R.string.cal_title_self_no);
			this.undoneProgress.setVisibility(View.GONE);
			this.subTitle.setVisibility(View.GONE);
		}
		this.setSubTitleText(R.string.cal_title_self);
	}

	/**
	 * Builds the section with three callbacks, in the constructor's positions: a day tap, a reload
	 * and a date update that refreshes selectDate and the right arrow. The section starts at the
	 * model date.
	 */
	@Override
	protected void initSections() {
		calendar = new CalendarSection(getActivity(), new SCallback() {

			public void run(Object value) {
				Date date = (Date) value;
				if (date != null) {
					// The tapped date comes from the section's current day, not from value, and
					// future days are ignored. A past day or today becomes the model date and
					// opens the self-measurement module.
					Date selectDate = DateUtil
							.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, calendar.getCurrentDay());
					if (selectDate.before(DateUtil.initDate(new Date())) || selectDate.equals(DateUtil.initDate(new Date()))) {
						HPModel.getInstance().setCurrentDate(selectDate);
						if (((MainActivity) getBaseActivity()).getTabFragment() != null)
							((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_SELF_MEASUREMENT);
					}
				}
			}
		}, null, null, new SCallback() {

			public void run(Object value) {
				refreshData();
			}
		}, new SCallback() {

			public void run(Object value) {
				selectDate = HPModel.getInstance().getCurrentDate();
				setVisibleRightButton(new Date().getMonth() != selectDate.getMonth() || new Date().getYear() != selectDate.getYear());
			}
		}, CalendarType.SELF_MEASUREMENT);
		this.calendar.updatePeriod(HPModel.getInstance().getCurrentDate());
	}

	@Override
	public boolean checkCallback(CallbackEnum ce) {
		switch (ce) {
			case SELF_MEASUREMENTS:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Offline, only the parent's step runs. Online, it queues a low-priority sync of the displayed
	 * month when the module is available. In every online case it flags the calendar, so the next
	 * initHeader reloads even if the date is unchanged.
	 */
	@Override
	public void syncAction() {
		super.syncAction();
		Date dateFrom = DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, 1);
		Date dateTo = DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, calendar.getLastDay());
		if (HPModel.getInstance().getIsOnlineMode()) {
			if (ModuleUtils.isAvailable(Constants.MODULE_SELF_MEASUREMENT)) {
				HPRuntimeModel.getInstance().setRefreshMeasurements(true);
				SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(DateUtil.initDate(dateFrom), DateUtil.initDate(dateTo)),
						Priority.LOW);
			}
			HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
		}
	}

	/**
	 * Opens at the section's current date and allows no day after today. The listener gets a
	 * 0-based month, adds 1 for initDate, and passes it unchanged to updatePeriod, which takes the
	 * same 0-based form as Calendar.MONTH.
	 */
	@Override
	public DatePickerDialog getDatePickerDialog() {
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
				calendar.updatePeriod(year, monthOfYear, dayOfMonth);
				selectDate = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);
				refreshData();
			}
		}, calendar.getCurrentYear(), calendar.getCurrentMonth(), calendar.getCurrentDay());
		datePicker.getDatePicker().setMaxDate(DateUtil.initDate(new Date()).getTime());
		return datePicker;
	}

	@Override
	public int getMenuId() {
		return 1900;
	}

	/**
	 * Menu item 0 starts a sync; any other id is ignored.
	 */
	@Override
	public void menuMedCallback(int menuItemId) {
		switch (menuItemId) {
			case 0:
				syncAction();
				break;
		}
	}

	@Override
	public void addAction() {
		super.addAction();
		Intent metadataList = new Intent(getActivity(), SelfMetadataListFilterActivity.class);
		this.startActivityForResult(metadataList, R_CODE_CREATE_PARAM);
	}

	/**
	 * After a successful return, creates the self user parameter off the UI thread. Once that
	 * finishes, it flags measurements for reload and switches to the self-measurement module.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == R_CODE_CREATE_PARAM) {
				new HPAsyncTask(getBaseActivity()) {

					@Override
					protected Object doInBackground(Object... params) {
						HPController.createSelfUserParam();
						return null;
					}

					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						HPRuntimeModel.getInstance().setRefreshMeasurements(true);
						((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_SELF_MEASUREMENT);
					}
				}.execute();
			}
		}
	}

}
