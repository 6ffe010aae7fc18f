/*
 * Lets the user pick whether an item repeats never, daily or weekly, and until what end date, then
 * writes that choice into the shared HPRuntimeModel singleton. onCreate reads the current settings
 * from that model to preset the list row, the daily interval index, the weekday toggles and the
 * end date, then builds the date and interval sections. The list click handler only switches which
 * layouts are visible. Nothing is stored until saveOrUpdateButtonAction validates the choice and
 * finishes with RESULT_OK, while back finishes with RESULT_CANCELED and leaves the model
 * untouched.
 */
package com.quabetro.izdorov.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Activity for choosing the repeat period (none, daily or weekly) and its end date.
 */
public class PeriodActivity extends BaseMenuActivity {

	/** Tag set on the Sunday toggle */
	private static final int TOGGLE_SUN_ID = 12;

	/**
	 * Labels of the daily interval choices, loaded from the period array resource; it is static,
	 * so it is shared across instances and reloaded on every onCreate.
	 */
	private static String[] repeatTitles;

	private SectionContainer sc;

	private LinearLayout container;

	private ArrayAdapter<String> adapter;

	private Resources res;

	private ArrayAdapter<String> repeatAdapter;

	private LinearLayout dailyLayout;

	private LinearLayout weeklyLayout;

	private LinearLayout datesLayout;

	/**
	 * Filled in initComponents in togglesID order, so index 0 is Sunday; both initWeekly and the
	 * bitmask built on save depend on this index order.
	 */
	private ToggleButton[] toggles = new ToggleButton[7];
	/**
	 * Be aware when changing this array. if first day in array is not sunday
	 * when connect toggle with id need to consider it
	 */
	private static final int[] togglesID = { R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat };

	private ListView list;

	/**
	 * Position in repeatTitles of the chosen daily interval, equal to the stored daily number
	 * minus one, so position 0 stands for daily number 1.
	 */
	private int dailyIndex = 0;
	/**
	 * Holds the weekday bitmask read from the model, not a list position; bit i corresponds to
	 * toggles[i].
	 */
	private int weeklyIndex = 0;

	private MetadataParamSpinnerTextSection startDateSection;
	private MetadataParamSpinnerTextSection endDateSection;
	private MetadataParamSpinnerTextSection dailySection;

	/**
	 * Today's date normalised by DateUtil.initDate; it is shown as the start date, is the earliest
	 * allowed end date and is the base of the 90-day limit.
	 */
	private Date currentDate;
	private DatePickerDialog datePicker;
	private Date endDate;

	private SCallback checkDateCallback;
	private SCallback dailyCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_period);
		super.onCreate(savedInstanceState);
		// When the application reports it has been terminated, all setup is skipped and the
		// activity keeps only its layout.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {

			initTitle(R.string.period);

			// res must be assigned before initDateSections, which reads its labels through it.
			res = getResources();

			initDateSections();

			initParameters();

			initIndex();

			initDates();

			fillList();

			initSections();

			// Puts the start and end date texts into their sections before they are added to the
			// containers.
			notifyDateUpdate();

			addAllSections();
		}
	}

	/**
	 * A fresh SectionContainer is built for each group, so the sc field ends up holding only the
	 * daily one; removing the old views first keeps a repeated call from stacking copies.
	 */
	private void addAllSections() {
		// Dates
		sc = new SectionContainer(SContainerView.NONE, SContainerType.List,
				getApplicationContext());
		sc.addSection(startDateSection);
		sc.addSection(endDateSection);

		container.removeAllViews();
		container.addView(sc.getFullLayout(true));

		// Daily
		sc = new SectionContainer(SContainerView.NONE, SContainerType.List,
				getApplicationContext());
		sc.addSection(dailySection);
		dailyLayout.removeAllViews();
		dailyLayout.addView(sc.getFullLayout(true));

	}

	/**
	 * The callback fields are passed by value here, so checkDateCallback and dailyCallback must
	 * already be assigned by initListeners when this runs; a later assignment would not reach the
	 * sections. The start section gets no callback and only displays the date.
	 */
	private void initDateSections() {
		startDateSection = new MetadataParamSpinnerTextSection(this, res
				.getString(R.string.begin),
				"", null);

		endDateSection = new MetadataParamSpinnerTextSection(this, res
				.getString(R.string.end),
				"", checkDateCallback);

		dailySection = new MetadataParamSpinnerTextSection(this, res
				.getString(R.string.repeat_interval),
				res.getString(R.string.every_day), dailyCallback);

		startDateSection.setGrayTextColor();
		endDateSection.setDelimiterVisible(false);
		dailySection.setDelimiterVisible(false);
	}

	private void initParameters() {
		repeatTitles = getResources().getStringArray(R.array.period);
	}

	private void initIndex() {
		if (HPRuntimeModel.getInstance().getPeriodType() == ScheduleType.DAILY) {
			// Example: a stored daily number of 3 gives index 2; a stored 0 gives -1, which is
			// clamped to the first entry.
			dailyIndex = (int) HPRuntimeModel.getInstance().getDailyNumber() - 1;
			if (dailyIndex == -1) {
				dailyIndex = 0;
			}
		} else if (HPRuntimeModel.getInstance().getPeriodType() == ScheduleType.WEEKLY) {
			// The stored weekly number is kept as the raw bitmask and decoded later in initWeekly.
			weeklyIndex = (int) HPRuntimeModel.getInstance().getWeeklyNumber();
		}
	}

	private void initDates() {
		Date _date = HPRuntimeModel.getInstance().getEndDate();
		currentDate = DateUtil.initDate(HPModel.getInstance().getCurrentDate());
		if (_date != null) {
			endDate = _date;
		} else {
			// With no stored end date, the end date starts at today.
			endDate = currentDate;
		}

		datePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// DatePicker months are zero-based while DateUtil takes 1 to 12, hence the
						// +1 here and the -1 when the dialog is created or reset.
						endDate = DateUtil.initDate(year, monthOfYear + 1,
								dayOfMonth);
						// This is a second guard beside setMinDate: any pick earlier than today is
						// replaced by today.
						if (endDate.before(currentDate)) {
							endDate = currentDate;

						}
						notifyDateUpdate();
					}
				}, DateUtil.getYearFromDate(endDate),
				DateUtil.getMonthFromDate(endDate) - 1, DateUtil
				.getDayFromDate(endDate));

		// Limits picks to the range from today up to 90 days after it.
		datePicker.getDatePicker().setMinDate(currentDate.getTime());
		datePicker.getDatePicker().setMaxDate(
				DateUtil.addDays(currentDate, 90).getTime());

	}

	private void initSections() {
		ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
		if (type != null) {
			switch (type) {
				case DAILY:
					initDaily(dailyIndex);
					break;
				case WEEKLY:
					initWeekly(weeklyIndex);
					break;
				// A stored type other than DAILY or WEEKLY leaves every row unchecked; only a null
				// type preselects the "don't repeat" row.
				default:
					break;
			}
		} else {
			list.setItemChecked(0, true);
		}
	}

	private void initWeekly(long scheduleNumber) {
		list.setItemChecked(2, true);
		weeklyLayout.setVisibility(View.VISIBLE);
		dailyLayout.setVisibility(View.GONE);
		datesLayout.setVisibility(View.VISIBLE);

		// The toggle index is getDayOfWeek() minus one, so a day numbered 1 lands on the Sunday
		// toggle at index 0. Its text colour is set here together with the checked state.
		for (WeekDay day : WeekDay.convertFromLongToSet(scheduleNumber)) {
			toggles[day.getDayOfWeek() - 1].setChecked(true);
			toggles[day.getDayOfWeek() - 1].setTextColor(getResources().getColor(R.color.toggle_text_pressed));
		}
	}

	private void initDaily(int index) {
		// Indices below 4 use the preset labels. Larger ones build the text from the ps_every
		// string, the stored daily number and the day string; for example, a daily number of 7
		// puts 7 between those two strings.
		if (index < 4) {
			dailySection.updateData(repeatTitles[index]);
		} else {
			dailySection
					.updateData(HPApplication.getInstance().getResources()
							.getString(R.string.ps_every)
							+ HPRuntimeModel.getInstance().getDailyNumber()
							+ HPApplication.getInstance().getResources()
							.getString(R.string.day));
		}
		list.setItemChecked(1, true);
		dailyLayout.setVisibility(View.VISIBLE);
		weeklyLayout.setVisibility(View.GONE);
		datesLayout.setVisibility(View.VISIBLE);
	}

	private Date getEndDate() {
		return endDate;
	}

	public void notifyDateUpdate() {
		startDateSection.updateData(DateUtil.getDateMonthAndYear(this,
				currentDate));
		endDateSection.updateData(DateUtil.getDateMonthAndYear(this, endDate));
	}

	/**
	 * The order of these three rows fixes the positions that initSections, the click handler and
	 * saveOrUpdateButtonAction test: 0 is no repeat, 1 is daily, 2 is weekly.
	 */
	private void fillList() {
		ArrayList<String> periodList = new ArrayList<String>();
		periodList.add(getResources().getString(R.string.dont_repeat));
		periodList.add(getResources().getString(R.string.daily));
		periodList.add(getResources().getString(R.string.weekly));

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, periodList);
		list.setAdapter(adapter);
	}

	@Override
	public void initListeners() {

		// Only changes which layouts are visible; the model is updated on save.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (position) {
				// Daily
					case 1:
						datesLayout.setVisibility(View.VISIBLE);
						dailyLayout.setVisibility(View.VISIBLE);
						weeklyLayout.setVisibility(View.GONE);
						break;
					case 2:
						// Switch to layout with weekly settings (days of week)
						datesLayout.setVisibility(View.VISIBLE);
						weeklyLayout.setVisibility(View.VISIBLE);
						dailyLayout.setVisibility(View.GONE);
						break;
					default:
						// Position 0 hides datesLayout and leaves the visibility of dailyLayout
						// and weeklyLayout unchanged.
						datesLayout.setVisibility(View.GONE);
						break;
				}
			}
		});

		checkDateCallback = new SCallback() {

			@Override
			public void run(Object obj) {

				// The picker is reset to endDate on every opening, so it shows the stored end date
				// even if an earlier opening was dismissed after the user scrolled.
				datePicker.getDatePicker().updateDate(
						DateUtil.getYearFromDate(endDate),
						DateUtil.getMonthFromDate(endDate) - 1,
						DateUtil.getDayFromDate(endDate));
				datePicker.show();

			}
		};

		dailyCallback = new SCallback() {

			@Override
			public void run(Object obj) {

				// A new dialog is built on each tap. Picking a row stores its position as
				// dailyIndex and relabels the section; the value reaches the model only on save.
				final Dialog customDialog = new Dialog(PeriodActivity.this);
				customDialog.setContentView(R.layout.dialog_list_single_choice);
				// This local list is the dialog's own ListView and shadows the activity's period
				// list field.
				ListView list = customDialog.findViewById(R.id.list);

				repeatAdapter = new ArrayAdapter<>(PeriodActivity.this, android.R.layout.simple_list_item_single_choice, repeatTitles);
				list.setAdapter(repeatAdapter);
				list.setItemChecked(dailyIndex, true);
				customDialog.setTitle(getResources().getString(R.string.repeat_interval));

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						dailyIndex = position;
						dailySection.updateData(repeatTitles[dailyIndex]);
						customDialog.cancel();
					}
				});
				customDialog.show();
			}
		};

		// Keeps each toggle's text colour in step with its checked state.
		for (ToggleButton toggle : toggles) {
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.setTextColor(isChecked ? getResources().getColor(R.color.toggle_text_pressed) : getResources().getColor(R.color.toggle_text));
				}
			});
		}
	}

	@Override
	public void initComponents() {

		container = findViewById(R.id.content);

		dailyLayout = findViewById(R.id.daily_layout);
		weeklyLayout = findViewById(R.id.weekly_layout);
		datesLayout = findViewById(R.id.dates_layout);

		list = findViewById(R.id.list);

		for (int i = 0; i < toggles.length; i++) {
			toggles[i] = findViewById(togglesID[i]);

			// Tag the Sunday toggle
			if (i == 0) {
				// Only the Sunday toggle gets a tag, the TOGGLE_SUN_ID value.
				toggles[i].setTag(TOGGLE_SUN_ID);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without writing anything to the model.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public int getMenuId() {
		return 1600;
	}

	@Override
	public void saveOrUpdateButtonAction() {
		// Set all periodic settings to model
		if (list.isItemChecked(0)) {
			// Choosing "don't repeat" clears the periodic flag and the type, but leaves the stored
			// end date and the daily and weekly numbers as they were.
			HPRuntimeModel.getInstance().setPeriodic(false);
			HPRuntimeModel.getInstance().setPeriodType(null);

		} else {
			// Both dates are normalised again before comparing, so an end date equal to today is
			// rejected with an error dialog and the activity stays open.
			if (DateUtil.initDate(currentDate).equals(DateUtil.initDate(getEndDate()))) {
				DialogUtils.createErrorDialog(this, R.string.dialog_er_the_same_date);
				return;
			}

			if (list.isItemChecked(1)) {
				// Set daily settings
				HPRuntimeModel.getInstance().setPeriodType(ScheduleType.DAILY);
				HPRuntimeModel.getInstance().setEndDate(getEndDate());
				// Stored as position plus one, the reverse of initIndex.
				HPRuntimeModel.getInstance().setDailyNumber(dailyIndex + 1);
				HPRuntimeModel.getInstance().setPeriodic(true);
				HPRuntimeModel.getInstance().setEndDate(getEndDate());
			} else if (list.isItemChecked(2)) {
				// calculate selected week days for weekly schedule type
				long weekDays = 0;
				for (int i = 0; i < toggles.length; i++) {
					if (toggles[i].isChecked()) {
						// Toggle i contributes bit i, with Sunday as bit 0; the double from
						// Math.pow is narrowed to long by the compound assignment. Example: Monday
						// and Wednesday checked give 2 + 8 = 10.
						weekDays += Math.pow(2, i);
					}
				}
				// Validate weekly settings
				if (weekDays == 0) {
					// With no weekday checked, an error dialog is shown and nothing is saved.
					DialogUtils.createErrorDialog(this, R.string.dialog_er_check_week_day);
					return;
				}

				// Set weekly settings
				HPRuntimeModel.getInstance().setPeriodType(ScheduleType.WEEKLY);
				HPRuntimeModel.getInstance().setWeeklyNumber(weekDays);
				HPRuntimeModel.getInstance().setPeriodic(true);
				HPRuntimeModel.getInstance().setEndDate(getEndDate());
			}
		}

		setResult(RESULT_OK);
		finish();
	}
}
