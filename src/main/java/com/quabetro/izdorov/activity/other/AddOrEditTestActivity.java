/*
 * Screen base for adding or editing a test, with a type section and a date section stacked in a
 * list container. Tapping the date section runs dateSectionCallback, which opens a date picker.
 * The picked day is stored in selectDate and shown in the date section. Subclasses must create
 * typeSection and dateSection before calling addAllSections.
 */
package com.quabetro.izdorov.activity.other;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.Date;

public class AddOrEditTestActivity extends BaseMenuActivity {

	protected static final int R_CODE = 1;

	protected SectionContainer sc;
	protected boolean isEditMode = false;
	protected Date selectDate;
	protected Date dateForEdit;
	protected SCallback typeSectionCallback;
	protected MetadataParamSpinnerTextSection typeSection;
	protected SCallback dateSectionCallback;
	protected MetadataParamSpinnerTextSection dateSection;

	@Override
	public void initListeners() {

		// Opens the picker on the last chosen date, or on today if nothing has been chosen yet.
		dateSectionCallback = new SCallback() {

			@Override
			public void run(Object o) {
				Date calendarDate;
				if (selectDate == null) {
					calendarDate = new Date();
				} else {
					calendarDate = selectDate;
				}
				DatePickerDialog datePicker = new DatePickerDialog(
						AddOrEditTestActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// DatePicker gives zero-based months and the DateUtil calls here
								// use one-based ones, so picking March arrives as 2 and is stored
								// as 3; the initial month below subtracts 1 for the same reason.
								selectDate = DateUtil.initDate(year,
										monthOfYear + 1, dayOfMonth);
								updateDateSection();
							}
						}, DateUtil.getYearFromDate(calendarDate),
						DateUtil.getMonthFromDate(calendarDate) - 1,
						DateUtil.getDayFromDate(calendarDate));
				// Future dates cannot be picked
				datePicker.getDatePicker().setMaxDate(
						DateUtil.initDate(new Date()).getTime());
				datePicker.show();
			}
		};
	}

	@Override
	public void initComponents() {

	}

	/**
	 * The container is rebuilt on each call, and the type section always comes before the date
	 * section.
	 */
	protected void addAllSections() {
		sc = new SectionContainer(SContainerView.NONE, SContainerType.List,
				getApplicationContext());
		sc.addSection(typeSection);
		sc.addSection(dateSection);

	}

	/**
	 * Shows selectDate in the app's date format; it runs only after the picker has set selectDate,
	 * so the value is never null here.
	 */
	private void updateDateSection() {
		dateSection.updateData(DateUtil.formatDate(selectDate,
				R.string.format_date));

	}

}
